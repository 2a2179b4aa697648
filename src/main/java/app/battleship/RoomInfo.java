package app.battleship;

import javax.microedition.lcdui.Canvas;

/**
 * The list of a paged list screen: MessageItem rows, one avatar high.
 */
public final class RoomInfo extends ListView {

    public RoomInfo(int w, int h, Canvas canvas) {
        super(w, h, Display.leftMargin + 2, canvas);
    }

    /**
     * The selected row, or null when the list is empty.
     */
    public Object getSelected() {
        int index = getSelectedIndex();
        return index < 0 ? null : getItems().elementAt(index);
    }

    public void refresh() {
        layout();
    }

    /**
     * Selects the row with that id; with no such row the first one stays selected.
     */
    public void select(int id) {
        for (int i = 0; i < getItems().size(); i++) {
            if (((ListItem) getItems().elementAt(i)).getId() == id) {
                selectIndex(i);
                return;
            }
        }
    }
}
