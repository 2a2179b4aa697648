package app.battleship;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Base of every widget. Inside an ItemContainer, x and y are relative to the container.
 */
public class BaseScreen {

    protected int x, y, width, height;
    protected Canvas canvas;
    protected boolean visible = true;
    protected boolean focusable;
    private String name = "";

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public boolean isFocusable() {
        return focusable;
    }

    public void paint(Graphics g) {
    }

    /**
     * Draws the widget at x, y outside any container, framed in white when focused.
     */
    public void paint(Graphics g, int x, int y, boolean focused) {
        setPosition(x, y);
        paint(g);
        if (focused) {
            g.setColor(16777215);
            g.drawRect(x - 1, y - 1, width + 1, height + 1);
        }
    }

    public void updateScroll(long deltaTime) {
    }

    /**
     * Returns 0 inside the bounds and -1 outside them.
     */
    public int hitTest(int px, int py) {
        if (Draw.contains(px, py, x, y, width, height)) {
            return 0;
        }
        return -1;
    }

    public void onPointerDragged(int px, int py) {
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Action codes: 0 up, 1 down, 2 left, 3 right. Returns true when the key was used.
     */
    public boolean handleKey(int action) {
        return false;
    }
}
