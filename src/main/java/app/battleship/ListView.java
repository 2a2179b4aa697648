/*
 * Shows a vertical list of ListItem rows inside the ScrollView's box, with one selected row that
 * keys and touches move. layout() must run after setItems to measure the content height and pick
 * the first selectable row. select() keeps the selected row visible by passing one of its edges to
 * scrollIntoView, and calls onHide on the row it leaves. Painting, hit testing and topOf all walk
 * the rows from the top, adding each row's height, so they agree on where each row sits.
 */
package app.battleship;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone2.Game;

/**
 * Scrolling list of ListItems. Rows are rowHeight high, a GameController row as high as it says.
 * Rows paint with x 0 at the left edge of the list.
 */
public class ListView extends ScrollView {

    private int rowHeight;

    private Vector items = new Vector();

    private int selectedIndex = -1;

    public ListView(int w, int h, int rowHeight, Canvas canvas) {
        super(w, h);
        this.rowHeight = rowHeight;
        this.canvas = canvas;
    }

    public void setItems(Vector items) {
        this.items = items;
    }

    public Vector getItems() {
        return items;
    }

    /**
     * Measures the rows, scrolls to the top and selects the first selectable row.
     */
    public void layout() {
        int total = 0;
        for (int i = 0; i < items.size(); i++) {
            total += heightOf(i);
        }
        // Content height is the sum of the row heights; for example, three plain rows of 20 and a
        // GameController of 50 give 110.
        setContentHeight(total);
        displayOffset = scrollOffset = 0;
        selectedIndex = -1;
        // If no row is selectable, selectedIndex stays -1 and handleKey then returns false.
        for (int i = 0; i < items.size(); i++) {
            if (((ListItem) items.elementAt(i)).isSelectable()) {
                selectedIndex = i;
                break;
            }
        }
    }

    /**
     * -1 when the list is empty.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void selectIndex(int index) {
        select(index < items.size() ? index : -1);
    }

    private int heightOf(int index) {
        Object item = items.elementAt(index);
        if (item instanceof GameController) {
            return ((GameController) item).getHeight();
        }
        return rowHeight;
    }

    private int topOf(int index) {
        int top = 0;
        for (int i = 0; i < index; i++) {
            top += heightOf(i);
        }
        return top;
    }

    private void select(int index) {
        if (selectedIndex >= 0 && selectedIndex != index) {
            ((ListItem) items.elementAt(selectedIndex)).onHide();
        }
        selectedIndex = index;
        // Scrolls only when the content is scrolling. If the row's top lies above the visible
        // area, the top is brought in; otherwise the row's bottom edge is.
        if (scrolling && index >= 0) {
            int top = topOf(index);
            if (top + displayOffset < 0) {
                scrollIntoView(top);
            } else {
                scrollIntoView(top + heightOf(index));
            }
        }
    }

    public boolean handleKey(int action) {
        if (action > 1 || selectedIndex < 0) {
            return false;
        }
        Object item = items.elementAt(selectedIndex);
        // A GameController row gets the up or down key first; the selection moves only when
        // processInput does not take the key.
        if (item instanceof GameController && ((GameController) item).processInput(action == 1, true)) {
            Game.refresh();
            return true;
        }
        int step = action == 1 ? 1 : -1;
        // Walks in the chosen direction and skips unselectable rows, with no wrap. At either end
        // the selection stays, but the key still counts as handled.
        for (int i = selectedIndex + step; i >= 0 && i < items.size(); i += step) {
            if (((ListItem) items.elementAt(i)).isSelectable()) {
                select(i);
                break;
            }
        }
        Game.refresh();
        return true;
    }

    public void updateScroll(long deltaTime) {
        super.updateScroll(deltaTime);
        if (selectedIndex >= 0) {
            ((ListItem) items.elementAt(selectedIndex)).onTick(deltaTime);
        }
    }

    /**
     * Selects the touched row and returns its index, or -1.
     */
    public int hitTest(int px, int py) {
        if (!Draw.contains(px, py, x, y, width, height)) {
            return -1;
        }
        // Row positions start at the list's top shifted by displayOffset, the same walk paint
        // uses, so a touch lands on the row drawn under it.
        int rowY = y + displayOffset;
        for (int i = 0; i < items.size(); i++) {
            int h = heightOf(i);
            if (py >= rowY && py < rowY + h) {
                ListItem item = (ListItem) items.elementAt(i);
                if (!item.isSelectable()) {
                    // A touch on an unselectable row leaves the selection unchanged.
                    return -1;
                }
                select(i);
                if (item instanceof GameController) {
                    ((GameController) item).navigate(px, py, x, rowY, width);
                }
                Game.refresh();
                return i;
            }
            rowY += h;
        }
        return -1;
    }

    public void paint(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, width, height);
        // Shifting by x lets each row paint from x 0; only the vertical position is passed, as
        // rowY.
        g.translate(x, 0);
        int rowY = y + displayOffset;
        for (int i = 0; i < items.size(); i++) {
            int h = heightOf(i);
            // Rows lying wholly above or below the list's box are skipped.
            if (rowY + h > y && rowY < y + height) {
                ((ListItem) items.elementAt(i)).paintItem(g, 0, rowY, width, h, i == selectedIndex);
            }
            rowY += h;
        }
        g.translate(-x, 0);
        // Restores the caller's clip, which clipRect narrowed above.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
