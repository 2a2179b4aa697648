/*
 * Keeps commands, each with an id and an enabled flag, and shows only the enabled ones as rows of
 * equal height. layout() measures the enabled rows, sizes and places the box, resets scrolling and
 * points the selection at an enabled item. It must run before handleKey, hitTest and paint rely on
 * rowHeight and the selection. Keys move the selection with wrap-around, touches select a row, and
 * the caller reads the chosen command through getSelectedId. Every walk over the rows skips
 * disabled items, so row positions agree in topOf, hitTest and paint.
 */
package app.battleship;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone2.Game;

/**
 * List of commands. With a width it is a body list (icons from a strip) centred on the canvas;
 * without one it is the soft-key menu, as wide as its longest text, above the left soft key.
 * Disabled items are hidden; call layout() after adding, enabling or disabling items.
 */
public final class MenuList extends ScrollView {

    private TextRenderer renderer;

    private int padding;

    private boolean popup;

    private Vector items = new Vector();

    private int selectedIndex;

    private int rowHeight;

    public MenuList(TextRenderer renderer, int width, int padding, Canvas canvas) {
        super(width, 0);
        this.renderer = renderer;
        this.padding = padding;
        this.canvas = canvas;
    }

    /**
     * The popup form starts with width 0; layout() then sets the width from the longest enabled
     * text.
     */
    public MenuList(TextRenderer renderer, int padding, Canvas canvas) {
        this(renderer, 0, padding, canvas);
        this.popup = true;
    }

    /**
     * hidden true adds the item disabled.
     */
    public void addItem(int id, String text, Image strip, int frame, int frames, boolean hidden) {
        items.addElement(new MenuItem(id, text, strip, frame, frames, !hidden, hidden, 0, 0, padding, 0, 20));
    }

    public void addItem(int id, String text, boolean hidden) {
        addItem(id, text, null, -1, 0, hidden);
    }

    public void layout() {
        int count = 0;
        int textWidth = 0;
        // Row height is the text height plus 6, raised to an icon's height plus 4 when an icon is
        // taller; for example, text 14 high gives 20, and a 24-pixel icon makes it 28.
        rowHeight = renderer.getHeight() + 6;
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            if (item.enabled) {
                count++;
                int w = renderer.stringWidth(item.text);
                if (item.icon != null) {
                    // A strip holds iconFrames frames side by side, so one frame is the strip
                    // width divided by the frame count, with padding added before the text.
                    w += item.icon.getWidth() / item.iconFrames + padding;
                    if (item.icon.getHeight() + 4 > rowHeight) {
                        rowHeight = item.icon.getHeight() + 4;
                    }
                }
                if (w > textWidth) {
                    textWidth = w;
                }
            }
        }
        int h = count * rowHeight;
        // The visible height is capped 42 pixels short of the canvas, while the content keeps its
        // full height so long menus scroll; for example, 20 rows of 20 on a 320-high canvas give a
        // 278 box over 400 of content.
        if (h > canvas.getHeight() - 42) {
            h = canvas.getHeight() - 42;
        }
        setHeight(h);
        setContentHeight(count * rowHeight);
        if (popup) {
            width = textWidth + 2 * padding;
            // The popup sits at x 1, with its bottom edge 21 pixels above the canvas bottom.
            setPosition(1, canvas.getHeight() - 21 - h);
        } else {
            // Shift binds looser than minus, so each coordinate is half of the canvas size minus
            // the box size, which centres the box.
            setPosition(canvas.getWidth() - width >> 1, canvas.getHeight() - h >> 1);
        }
        displayOffset = scrollOffset = 0;
        // A selection that is out of range or now disabled moves to the first enabled item, or to
        // -1 when none is enabled.
        if (selectedIndex < 0 || selectedIndex >= items.size() || !((MenuItem) items.elementAt(selectedIndex)).enabled) {
            selectedIndex = -1;
            for (int i = 0; i < items.size(); i++) {
                if (((MenuItem) items.elementAt(i)).enabled) {
                    selectedIndex = i;
                    break;
                }
            }
        }
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * -1 when no item is enabled.
     */
    public int getSelectedId() {
        if (selectedIndex < 0) {
            return -1;
        }
        return ((MenuItem) items.elementAt(selectedIndex)).id;
    }

    public void setItemEnabled(int id, boolean enabled) {
        // The id must belong to an added item, because findItem returns null for any other.
        findItem(id).enabled = enabled;
    }

    public void setItemText(int id, String text) {
        findItem(id).text = text;
    }

    private MenuItem findItem(int id) {
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    // Offset of item index among the shown rows
    private int topOf(int index) {
        int top = 0;
        for (int i = 0; i < index; i++) {
            if (((MenuItem) items.elementAt(i)).enabled) {
                top += rowHeight;
            }
        }
        return top;
    }

    /**
     * Actions 0 and 1 move to the previous or next enabled item, wrapping around.
     */
    public boolean handleKey(int action) {
        if (action > 1 || selectedIndex < 0) {
            return false;
        }
        int count = items.size();
        int index = selectedIndex;
        do {
            // Adding count - 1 steps back one without a negative remainder; with 4 items, going
            // back from 0 gives 3. The loop stops at the first enabled item.
            index = (index + (action == 1 ? 1 : count - 1)) % count;
        } while (!((MenuItem) items.elementAt(index)).enabled);
        selectedIndex = index;
        if (scrolling) {
            int top = topOf(index);
            // If the row's top is above the visible area, its top is scrolled in; otherwise its
            // bottom edge, at top plus rowHeight, is.
            if (top + displayOffset < 0) {
                scrollIntoView(top);
            } else {
                scrollIntoView(top + rowHeight);
            }
        }
        Game.refresh();
        return true;
    }

    /**
     * Selects the touched item and returns its index, or -1; getSelectedId() then gives its id.
     */
    public int hitTest(int px, int py) {
        if (!Draw.contains(px, py, x, y, width, height)) {
            return -1;
        }
        int rowY = y + displayOffset;
        for (int i = 0; i < items.size(); i++) {
            if (((MenuItem) items.elementAt(i)).enabled) {
                if (py >= rowY && py < rowY + rowHeight) {
                    selectedIndex = i;
                    Game.refresh();
                    return i;
                }
                // Only enabled items advance rowY, matching the rows that paint draws.
                rowY += rowHeight;
            }
        }
        return -1;
    }

    public void paint(Graphics g) {
        // The popup fills and outlines its whole box before the rows are clipped to it.
        if (popup) {
            g.setColor(9555925);
            g.fillRect(x, y, width, height);
            g.setColor(16777215);
            g.drawRect(x, y, width - 1, height - 1);
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, width, height);
        int rowY = y + displayOffset;
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            if (item.enabled) {
                if (i == selectedIndex) {
                    g.setColor(3453631);
                    g.fillRect(x + 1, rowY + 1, width - 2, rowHeight - 2);
                    g.setColor(16777215);
                    g.drawRect(x + 1, rowY + 1, width - 3, rowHeight - 3);
                }
                int textX = x + padding;
                if (item.icon != null) {
                    // Anchor 6 is VCENTER | LEFT, so the icon and the text centre on the middle of
                    // the row.
                    Draw.drawFrame(g, textX, rowY + (rowHeight >> 1), 6, item.icon, item.iconIndex, item.iconFrames);
                    textX += item.icon.getWidth() / item.iconFrames + padding;
                }
                // Text is clipped to the width left before the right padding.
                renderer.drawClipped(g, item.text, textX, rowY + (rowHeight >> 1), x + width - padding - textX, 6);
                rowY += rowHeight;
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
