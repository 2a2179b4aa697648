/*
 * Holds the typed text and a cached array of display lines that setText rebuilds: wrapped to the
 * inner width when multi-line, the whole text as one line otherwise. setMultiline re-runs setText
 * so the cached lines follow the new mode. paint draws a white box with a grey border, clips to
 * its inside, draws each cached line and then restores the caller's clip. ConfirmDialog reads
 * getText, getMaxLength and getConstraints to open its native editor on this field.
 */
package app.battleship;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Editable text box. A multi-line one wraps its text; otherwise one line is shown.
 */
public final class TextArea extends BaseScreen implements SelectableItem {

    private TextRenderer renderer;

    private String text = "";

    private String[] lines = new String[] {""};

    private int maxLength = 100;

    private boolean multiline;

    public TextArea(int w, int h, TextRenderer renderer) {
        this.width = w;
        this.height = h;
        this.renderer = renderer;
        this.focusable = true;
    }

    public void setMultiline(boolean multiline) {
        this.multiline = multiline;
        setText(text);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getConstraints() {
        return TextField.ANY;
    }

    public void setText(String text) {
        this.text = text;
        if (multiline) {
            // width - 4 leaves a 2 px margin on each side, matching the x + 2 offset and the width
            // - 4 limit used in paint.
            lines = renderer.wrap(text, width - 4);
        } else {
            lines = new String[] {text};
        }
    }

    public String getText() {
        return text;
    }

    /**
     * Multi-line fields are remembered as the screen's popupDialog while edited.
     */
    public boolean hasPopup() {
        return multiline;
    }

    public void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(x, y, width, height);
        g.setColor(8421504);
        g.drawRect(x, y, width - 1, height - 1);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // clipRect intersects with the current clip, so lines below the box's height are cut off
        // rather than drawn past the border.
        g.clipRect(x + 1, y + 1, width - 2, height - 2);
        int lineHeight = renderer.getHeight();
        for (int i = 0; i < lines.length; i++) {
            renderer.drawClipped(g, lines[i], x + 2, y + 1 + i * lineHeight, width - 4, 20);
        }
        // Restoring the saved clip keeps later drawing on the screen from being cut to this box.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
