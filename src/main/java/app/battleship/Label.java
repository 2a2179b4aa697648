/*
 * A text widget sized from its TextRenderer: width is the text's width and height is the font
 * height. The constructor always sizes it once. Afterwards, auto-size labels resize on setText,
 * and other labels keep their old size until resize() is called.
 */
package app.battleship;

import javax.microedition.lcdui.Graphics;

/**
 * One line of text. With autoSize, setText also resizes it; otherwise resize() does.
 */
public class Label extends BaseScreen {

    private String text;

    private TextRenderer renderer;

    private boolean autoSize;

    public Label(String text, TextRenderer renderer) {
        this(text, renderer, false);
    }

    public Label(String text, TextRenderer renderer, boolean autoSize) {
        this.text = text;
        this.renderer = renderer;
        this.autoSize = autoSize;
        resize();
    }

    public void setText(String text) {
        this.text = text;
        // Without auto-size, the width stays as it was, so longer text can overrun a layout until
        // resize().
        if (autoSize) {
            resize();
        }
    }

    public String getText() {
        return text;
    }

    public void resize() {
        // An empty string gives width 0, but the height still stays one font line.
        width = renderer.stringWidth(text);
        height = renderer.getHeight();
    }

    public void paint(Graphics g) {
        renderer.drawString(g, text, x, y, 20);
    }
}
