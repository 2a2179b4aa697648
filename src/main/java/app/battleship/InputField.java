/*
 * A focusable one-line text box that holds its text, a length limit and TextField constraint
 * flags. It draws them through the given TextRenderer. The box does no editing itself: text
 * arrives through setText, and ItemContainer reads getText through SelectableItem to detect
 * changes.
 */
package app.battleship;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * One-line text field; constraints are TextField constants and PASSWORD text is drawn as stars.
 */
public final class InputField extends BaseScreen implements SelectableItem {

    private TextRenderer renderer;

    private String text = "";

    /**
     * The limit is only stored and returned here; setText accepts longer text.
     */
    private int maxLength = 100;

    private int constraints = TextField.ANY;

    public InputField(int w, int h, TextRenderer renderer) {
        this.width = w;
        this.height = h;
        this.renderer = renderer;
        this.focusable = true;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setConstraints(int constraints) {
        this.constraints = constraints;
    }

    public int getConstraints() {
        return constraints;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * This clears only the text. The limit and constraints stay, so a reused field keeps its input
     * rules.
     */
    public void reset() {
        text = "";
    }

    public boolean hasPopup() {
        return false;
    }

    public void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(x, y, width, height);
        g.setColor(8421504);
        g.drawRect(x, y, width - 1, height - 1);
        String shown = text;
        // PASSWORD is a modifier bit, so it is tested with a mask and still works when combined
        // with a base constraint such as NUMERIC.
        if ((constraints & TextField.PASSWORD) != 0) {
            // One star per character, so "abc" shows as "***" while getText still returns the real
            // text.
            StringBuffer stars = new StringBuffer();
            for (int i = 0; i < text.length(); i++) {
                stars.append('*');
            }
            shown = stars.toString();
        }
        // The text may use width - 4, so long text is cut inside the border rather than drawn past
        // it.
        renderer.drawClipped(g, shown, x + 2, y + (height >> 1), width - 4, 6);
    }
}
