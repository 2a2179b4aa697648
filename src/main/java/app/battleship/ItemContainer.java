package app.battleship;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone2.Game;

/**
 * Scrolling form. Children are placed relative to the container; actions 0 and 1 move the focus
 * among visible focusable children and scroll the focused one into view.
 */
public final class ItemContainer extends ScrollView {

    private Vector items = new Vector();

    private int focusIndex = -1;

    /**
     * Values of the editable children at the last layout or reset, for isModified.
     */
    private String savedState = "";

    public ItemContainer(int w, int h, Canvas canvas) {
        super(w, h);
        this.canvas = canvas;
    }

    public void add(BaseScreen item) {
        items.addElement(item);
    }

    public void clear() {
        items.removeAllElements();
        focusIndex = -1;
        displayOffset = scrollOffset = 0;
    }

    /**
     * Focuses the first focusable child and takes the current values as unmodified.
     */
    public void layout() {
        focusIndex = -1;
        moveFocus(0, 1);
        displayOffset = scrollOffset = 0;
        savedState = getState();
    }

    public BaseScreen getSelectedItem() {
        if (focusIndex < 0) {
            return null;
        }
        return (BaseScreen) items.elementAt(focusIndex);
    }

    public void setCursor(int index) {
        focusIndex = index;
        scrollToFocus();
    }

    public boolean isModified() {
        return !getState().equals(savedState);
    }

    public void reset() {
        savedState = getState();
    }

    private String getState() {
        StringBuffer state = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.elementAt(i);
            if (item instanceof SelectableItem) {
                state.append(((SelectableItem) item).getText());
            } else if (item instanceof ChoiceBox) {
                state.append(((ChoiceBox) item).getSelectedIndex());
            }
            state.append('\u0000');
        }
        return state.toString();
    }

    // Focuses the first focusable child from index on, going by step
    private boolean moveFocus(int index, int step) {
        while (index >= 0 && index < items.size()) {
            BaseScreen item = (BaseScreen) items.elementAt(index);
            if (item.visible && item.focusable) {
                focusIndex = index;
                return true;
            }
            index += step;
        }
        return false;
    }

    private void scrollToFocus() {
        if (scrolling && focusIndex >= 0) {
            BaseScreen item = (BaseScreen) items.elementAt(focusIndex);
            if (item.y + displayOffset < 0) {
                scrollIntoView(item.y);
            } else {
                scrollIntoView(item.y + item.height);
            }
        }
    }

    public boolean handleKey(int action) {
        BaseScreen focused = getSelectedItem();
        if (focused != null && focused.handleKey(action)) {
            return true;
        }
        if (action > 1) {
            return false;
        }
        int step = action == 1 ? 1 : -1;
        if (moveFocus(focusIndex + step, step)) {
            scrollToFocus();
        } else if (scrolling) {
            // nothing more to focus: scroll the rest of the content into view
            scrollBy(-step * 20);
        }
        Game.refresh();
        return true;
    }

    /**
     * Focuses the touched child and returns its index, or -1.
     */
    public int hitTest(int px, int py) {
        if (!Draw.contains(px, py, x, y, width, height)) {
            return -1;
        }
        int localX = px - x;
        int localY = py - y - displayOffset;
        for (int i = 0; i < items.size(); i++) {
            BaseScreen item = (BaseScreen) items.elementAt(i);
            if (item.visible && item.focusable && Draw.contains(localX, localY, item.x, item.y, item.width, item.height)) {
                focusIndex = i;
                Game.refresh();
                return i;
            }
        }
        return -1;
    }

    public void paint(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, width, height);
        int dy = y + displayOffset;
        g.translate(x, dy);
        for (int i = 0; i < items.size(); i++) {
            BaseScreen item = (BaseScreen) items.elementAt(i);
            if (item.visible && i != focusIndex) {
                item.paint(g);
            }
        }
        // The focused child goes last, so an open ChoiceBox covers the children below it.
        BaseScreen focused = getSelectedItem();
        if (focused != null) {
            g.setColor(3453631);
            g.drawRect(focused.x - 1, focused.y - 1, focused.width + 1, focused.height + 1);
            g.drawRect(focused.x - 2, focused.y - 2, focused.width + 3, focused.height + 3);
            focused.paint(g);
        }
        g.translate(-x, -dy);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
