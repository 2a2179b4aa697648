package app.battleship;

import javax.microedition.lcdui.Graphics;

/**
 * Read-only text wrapped to the width. The box grows with the text and is never lower than the
 * height given to the constructor. align is LEFT, HCENTER or RIGHT (anchor bits).
 */
public final class TextBox extends BaseScreen {

    private int align;

    private TextRenderer renderer;

    private int minHeight;

    private String[] lines = new String[0];

    public TextBox(int w, int h, int align, TextRenderer renderer) {
        this.width = w;
        this.height = h;
        this.minHeight = h;
        this.align = align;
        this.renderer = renderer;
    }

    public void setText(String text) {
        lines = renderer.wrap(text, width - 4);
        height = getPreferredHeight();
    }

    public int getTextHeight() {
        return lines.length * renderer.getHeight();
    }

    public int getPreferredHeight() {
        int h = getTextHeight();
        return h > minHeight ? h : minHeight;
    }

    public void paint(Graphics g) {
        paint(g, x, y, 20);
    }

    /**
     * anchor places the box at px, py.
     */
    public void paint(Graphics g, int px, int py, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            px -= width >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            px -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            py -= height >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            py -= height;
        }
        int lineX = px + 2;
        int lineAnchor = Graphics.LEFT | Graphics.TOP;
        if ((align & Graphics.HCENTER) != 0) {
            lineX = px + (width >> 1);
            lineAnchor = Graphics.HCENTER | Graphics.TOP;
        } else if ((align & Graphics.RIGHT) != 0) {
            lineX = px + width - 2;
            lineAnchor = Graphics.RIGHT | Graphics.TOP;
        }
        int lineHeight = renderer.getHeight();
        for (int i = 0; i < lines.length; i++) {
            renderer.drawString(g, lines[i], lineX, py + i * lineHeight, lineAnchor);
        }
    }
}
