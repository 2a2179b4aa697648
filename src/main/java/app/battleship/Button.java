/*
 * A focusable box that is filled, outlined in white and shows its text from the box's centre
 * point. The size is fixed at construction, and paint(g, x, y, focused) stores the position before
 * the plain paint draws at it.
 */
package app.battleship;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone2.Game;

public final class Button extends BaseScreen {

    private String text = "";

    public Button(int w, int h) {
        this.width = w;
        this.height = h;
        this.focusable = true;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Its callers place it by the top-left corner (anchor TOP | LEFT).
     */
    public void paint(Graphics g, int x, int y, int anchor, boolean focused) {
        paint(g, x, y, focused);
    }

    public void paint(Graphics g) {
        g.setColor(738951);
        g.fillRect(x, y, width, height);
        g.setColor(16777215);
        g.drawRect(x, y, width - 1, height - 1);
        // The text may use width - 4, which keeps two pixels clear on each side of the outline.
        Game.font.drawClipped(g, text, x + (width >> 1), y + (height >> 1), width - 4, 3);
    }
}
