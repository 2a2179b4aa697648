/*
 * A focusable tick box followed by its label. The size is computed once from the label at
 * construction, and paint draws the current checked state at x, y.
 */
package app.battleship;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone2.Game;

/**
 * A box with a label after it; toggle() ticks or clears it.
 */
public final class CheckBox extends BaseScreen {

    private String label;

    private boolean checked;

    public CheckBox(String label, boolean checked) {
        this.label = label;
        this.checked = checked;
        // The 18 pixels hold the 12-pixel box at x + 1 plus a gap. The label is drawn from x + 18,
        // so the widget spans exactly box and text.
        this.width = 18 + Game.font.stringWidth(label);
        this.height = 16;
        this.focusable = true;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void toggle() {
        checked = !checked;
    }

    public void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(x + 1, y + 2, 12, 12);
        g.setColor(8421504);
        g.drawRect(x + 1, y + 2, 11, 11);
        // The tick is two joined lines inside the box, from its left middle down and then up to
        // the top right.
        if (checked) {
            g.setColor(0);
            g.drawLine(x + 3, y + 8, x + 6, y + 11);
            g.drawLine(x + 6, y + 11, x + 11, y + 4);
        }
        Game.font.drawString(g, label, x + 18, y + 8, 6);
    }
}
