/*
 * A drop-down list of labelled int values that keeps a committed index and, while open, a separate
 * highlight. open() toggles the list; on closing it copies the highlight into the selection, so
 * cancelling is impossible once opened. handleKey consumes up and down only while open, and paint
 * lays the options out in rows of the box's own height below it.
 */
package app.battleship;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone2.Game;

/**
 * Drop-down choice. open() shows the options below the box; called again it takes the
 * highlighted one. While open, actions 0 and 1 move the highlight.
 */
public final class ChoiceBox extends BaseScreen implements LabelOwner {

    private Vector options = new Vector();

    /**
     * The committed choice, which paint and getSelectedValue use. It changes only through
     * setSelectedIndex, selectNext, clear or a second open().
     */
    private int selectedIndex;

    /**
     * The row moved by the keys while open. It is seeded from selectedIndex on opening, so a list
     * opens on the current choice.
     */
    private int highlight;

    private boolean open;

    public ChoiceBox(int w, int h) {
        this.width = w;
        this.height = h;
        this.focusable = true;
    }

    public void addOption(int value, String label) {
        options.addElement(new TaggedLabel(this, value, label));
    }

    public void clear() {
        options.removeAllElements();
        selectedIndex = 0;
        open = false;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getSelectedValue() {
        // Returns the value given to addOption, not the position. For example, addOption(7, "A")
        // at index 0 yields 7.
        return TaggedLabel.getCode((TaggedLabel) options.elementAt(selectedIndex));
    }

    public void selectNext() {
        // This wraps to the first option, so with 3 options index 2 goes to 0.
        selectedIndex = (selectedIndex + 1) % options.size();
    }

    public void open() {
        if (open) {
            selectedIndex = highlight;
        } else {
            highlight = selectedIndex;
        }
        open = !open;
    }

    public boolean handleKey(int action) {
        if (!open) {
            return false;
        }
        int count = options.size();
        if (action == 0) {
            // Adding count before subtracting keeps the operand non-negative, so with 3 options
            // highlight 0 wraps to (0 + 3 - 1) % 3 = 2 instead of -1.
            highlight = (highlight + count - 1) % count;
        } else if (action == 1) {
            highlight = (highlight + 1) % count;
        }
        // Every key is consumed while open, even actions 2 and 3, so the container does not move
        // focus away from an open list.
        Game.refresh();
        return true;
    }

    public void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(x, y, width, height);
        g.setColor(8421504);
        g.drawRect(x, y, width - 1, height - 1);
        g.fillTriangle(x + width - 11, y + (height >> 1) - 2, x + width - 3, y + (height >> 1) - 2, x + width - 7, y + (height >> 1) + 3);
        // This guard skips the text after clear() empties the options, which leaves selectedIndex
        // 0 with nothing at that index.
        if (selectedIndex < options.size()) {
            // Sixteen pixels are kept back so the text stops before the arrow drawn at the right
            // edge.
            Game.editFont.drawClipped(g, labelAt(selectedIndex), x + 2, y + (height >> 1), width - 16, 6);
        }
        if (open) {
            int rowY = y + height;
            g.setColor(9555925);
            // One background fills all rows at once; the highlight row is then repainted over it.
            // The list can extend past the box's height, which is why ItemContainer paints the
            // focused child last.
            g.fillRect(x, rowY, width, options.size() * height);
            for (int i = 0; i < options.size(); i++) {
                if (i == highlight) {
                    g.setColor(3453631);
                    g.fillRect(x, rowY, width, height);
                }
                Game.editFont.drawClipped(g, labelAt(i), x + 2, rowY + (height >> 1), width - 4, 6);
                rowY += height;
            }
            g.setColor(16777215);
            g.drawRect(x, y + height, width - 1, options.size() * height - 1);
        }
    }

    private String labelAt(int index) {
        return TaggedLabel.getLabel((TaggedLabel) options.elementAt(index));
    }
}
