package app.battleship;

/**
 * A ListView row with its own height and sub-items.
 */
public interface GameController extends ListItem {

    int getHeight();

    /**
     * Moves the selection inside the row; false at either end. With apply false it only reports.
     */
    boolean processInput(boolean down, boolean apply);

    /**
     * Selects the sub-item at the pointer and returns its index, or -1.
     */
    int navigate(int px, int py, int x, int y, int w);
}
