package app.battleship;

import javax.microedition.lcdui.Graphics;

/**
 * A row of a ListView. paintItem clips itself and fills the selection with 3453631.
 */
public interface ListItem {

    void paintItem(Graphics g, int x, int y, int w, int h, boolean selected);

    boolean isSelectable();

    int getId();

    void onTick(long deltaTime);

    void onHide();
}
