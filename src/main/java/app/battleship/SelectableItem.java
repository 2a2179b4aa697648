package app.battleship;

/**
 * A field whose text is edited in a ConfirmDialog.
 */
public interface SelectableItem {

    boolean hasPopup();

    String getText();

    void setText(String text);

    int getMaxLength();

    int getConstraints();
}
