/*
 * Draws the label's text, then a one-pixel line along its bottom row, and makes the label
 * focusable.
 */
package app.battleship;

import javax.microedition.lcdui.Graphics;

/**
 * Underlined focusable text.
 */
public final class LinkLabel extends Label {

    public LinkLabel(String text, TextRenderer renderer) {
        super(text, renderer, true);
        focusable = true;
    }

    public void paint(Graphics g) {
        super.paint(g);
        g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
    }
}
