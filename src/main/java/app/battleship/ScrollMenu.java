/*
 * Keeps an ordered Vector of MenuItem rows and the selected index, and draws them as a titled,
 * clipped, optionally scrolling panel. Items are added first; contentHeight and the capped height
 * change as they are added or enabled. layout then centres the panel, selects the first enabled
 * row and decides whether scrolling is needed. drawItems, hitTest and navigate all rely on that
 * state. Rows are addressed by id through findItem, but selectedIndex and hitTest results are
 * positions in the Vector, counting disabled items too.
 */
package app.battleship;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone2.Game;
import javax.microedition.lcdui.Canvas;

/**
 * Vertical list of 26 px rows; only enabled items are drawn, hit-tested and counted in
 * heightBefore, and height is contentHeight capped at maxListHeight.
 */
public final class ScrollMenu extends ScrollView {

    public int selectedIndex = 0;

    private int padding;

    private String title;

    private Vector items = new Vector();

    private int maxListHeight;

    private int menuType;

    private Object[] userData;

    private TextRenderer renderer;

    public ScrollMenu(String title, TextRenderer renderer, int width, int ignored, Canvas canvas) {
        super(0, 0);
        this.title = title;
        this.renderer = renderer;
        this.contentHeight = 0;
        this.height = 0;
        // The list height is capped 50 px short of the screen height, while the 20 px title strip
        // is drawn above y.
        this.maxListHeight = Game.canvas.getHeight() - 50;
        this.topPadding = 2;
        this.dragAnchor = this.topPadding;
        this.padding = 5;
        this.width = width;
        this.canvas = canvas;
    }

    public final void clearItems() {
        this.items.removeAllElements();
        this.height = this.contentHeight = 0;
    }

    public final void addItem(int id, String text, Image icon, boolean hidden) {
        this.addItem(id, text, icon, -1, 0, hidden);
    }

    public final void addItem(int id, String text, Image icon, int iconIndex, int iconFrames, boolean hidden) {
        // Each item records its width (panel width minus 3) and left inset (padding). Its y comes
        // from the room taken so far: after two shown rows, contentHeight is 52, so the next item
        // gets y 54.
        this.items.addElement(new MenuItem(id, text, icon, iconIndex, iconFrames, !hidden, hidden, this.width - 3, 26, this.padding, this.contentHeight + this.topPadding, 20));
        // The view grows with the shown rows until the cap, after which the list has to scroll; a
        // hidden item takes no room until it is enabled.
        this.height = this.contentHeight = this.contentHeight + (hidden ? 0 : 26);
        // Example: with a cap of 270, the eleventh shown row brings contentHeight to 286, while
        // height stays 270.
        if (this.height > this.maxListHeight) {
            this.height = this.maxListHeight;
        }
    }

    /**
     * An unknown id is ignored.
     */
    public final void setItemText(int id, String text) {
        MenuItem item;
        if ((item = this.findItem(id)) != null) {
            item.text = text;
        }
    }

    public final boolean isItemEnabled(int id) {
        MenuItem item;
        // An unknown id reads as disabled.
        return (item = this.findItem(id)) == null ? false : item.enabled;
    }

    public final void setItemEnabled(int id, boolean enabled) {
        MenuItem item;
        // The id must belong to an added item, because the result of findItem is used without a
        // null check.
        if ((item = this.findItem(id)).enabled != enabled) {
            item.enabled = enabled;
            // The flag is cleared first, so moveSelection skips this row and moves on to the next
            // enabled one, wrapping if needed.
            if (!enabled && this.selectedIndex >= 0 && this.items.elementAt(this.selectedIndex) == item) {
                this.moveSelection(true);
            }

            if (enabled) {
                this.height = this.contentHeight = this.contentHeight + 26;
            } else {
                this.height = this.contentHeight = this.contentHeight - 26;
            }

            // The scrolling flag is not recomputed here; only layout sets it from height and
            // contentHeight.
            if (this.height > this.maxListHeight) {
                this.height = this.maxListHeight;
            }
        }

    }

    /**
     * A linear scan, so with duplicate ids the earliest item wins; returns null when no item
     * matches.
     */
    private MenuItem findItem(int id) {
        for (int index = 0; index < this.items.size(); ++index) {
            MenuItem item;
            if ((item = (MenuItem) this.items.elementAt(index)).id == id) {
                return item;
            }
        }

        return null;
    }

    public final int getSelectedId() {
        // The list must not be empty when selectedIndex is 0 or more, since elementAt is then
        // called on that position.
        if (this.selectedIndex >= 0) {
            return ((MenuItem) this.items.elementAt(this.selectedIndex)).id;
        } else {
            return -1;
        }
    }

    public final void selectById(int id) {
        for (int index = 0; index < this.items.size(); ++index) {
            MenuItem item;
            if ((item = (MenuItem) this.items.elementAt(index)).id == id) {
                this.selectedIndex = index;
                return;
            }
        }

        // When no item has the id, the first position is selected even if that item is disabled.
        this.selectedIndex = 0;
    }

    public final void selectFirstEnabled() {
        for (int index = 0; index < this.items.size(); ++index) {
            MenuItem item;
            if ((item = (MenuItem) this.items.elementAt(index)).enabled && item.selectable) {
                this.selectedIndex = index;
                return;
            }
        }

        // With no enabled, selectable item, the selection falls back to position 0.
        this.selectedIndex = 0;
    }

    /**
     * The title strip sits above the panel and outside its clip. The panel is then filled and
     * bordered, and the rows are drawn under a clip inset 2 px at top and bottom so that scrolled
     * rows do not cover the border. The caller's clip is restored afterwards.
     */
    public final void drawItems(Graphics g) {
        int count;
        if ((count = this.items.size()) <= 0) {
            return;
        }
        if (this.title.length() > 0) {
            g.setColor(738951);
            g.fillRect(this.x, this.y - 20, this.width, 20);
            g.setColor(16777215);
            g.drawRect(this.x, this.y - 20, this.width, 20);
            Game.font.drawString(g, this.title, this.x + (this.width >> 1), this.y - 10, 3);
        }

        g.setColor(9555925);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(this.x, this.y, this.width + 1, this.height + 1);
        g.fillRect(this.x, this.y, this.width, this.height);
        g.setColor(16777215);
        g.drawRect(this.x, this.y, this.width, this.height - 1);
        g.setClip(this.x, this.y + 2, this.width, this.height - 4);
        // Rows start at the panel top moved by displayOffset, the same offset that hitTest adds.
        this.drawItems(g, this.x + 1, this.y + this.displayOffset);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // Draws the visible rows, each 26 px high; hidden items take no space
    private void drawItems(Graphics g, int x, int y) {
        int count = this.items.size();

        for (int index = 0; index < count; ++index) {
            MenuItem item;
            if ((item = (MenuItem) this.items.elementAt(index)) != null && item.enabled) {
                if (index >= 0 && index < this.items.size()) {
                    // The highlight fills the full 26 px row at the selected position before the
                    // icon and text go over it.
                    if (index == this.selectedIndex) {
                        g.setColor(16761378);
                        g.fillRect(x + 1, y, item.width, 26);
                    }

                    if (item.enabled) {
                        if (item.icon != null) {
                            // An iconIndex of -1 draws the whole image; any other value is passed
                            // to Draw.drawFrame with iconFrames.
                            if (item.iconIndex == -1) {
                                // Anchor 6 is LEFT|VCENTER, so the icon's left edge sits at
                                // xOffset, centred on the row's midline at y + 13.
                                g.drawImage(item.icon, x + item.xOffset, y + 13, 6);
                            } else {
                                Draw.drawFrame(g, x + item.xOffset, y + 13, 6, item.icon, item.iconIndex, item.iconFrames);
                            }

                            // The text starts 28 px to the right of the icon's left edge.
                            this.renderer.drawString(g, item.text, x + item.xOffset + 28, y + 13, 6);
                        } else {
                            this.renderer.drawString(g, item.text, x + item.xOffset, y + 13, 6);
                        }
                    }
                }

                y += 26;
            }
        }

    }

    /**
     * Returns a Vector position, not an id, and does not change the selection. Row tops advance
     * only for enabled items, as in drawing. Example: with displayOffset -26, a tap 5 px below the
     * panel top misses the first enabled row, whose top is at this.y - 26, and returns the
     * position of the second enabled row.
     */
    public final int hitTest(int x, int y) {
        int count;
        if ((count = this.items.size()) <= 0) {
            return -1;
        }
        int rowY = this.y;

        for (int index = 0; index < count; ++index) {
            MenuItem item;
            if ((item = (MenuItem) this.items.elementAt(index)) != null && item.enabled) {
                int itemY = rowY + this.displayOffset;
                rowY += 26;
                if (Draw.contains(x, y, this.x, itemY, this.width, 26)) {
                    Game.refresh();
                    return index;
                }
            }
        }

        return -1;
    }

    /**
     * 0 moves back, 1 moves forward; any other value does nothing.
     */
    public final void navigate(int direction) {
        switch (direction) {
            case 0:
                this.moveSelection(false);
                break;
            case 1:
                this.moveSelection(true);
        }

    }

    /**
     * Wraps around both ends and stops on the first enabled item after the current one; with no
     * enabled item the selection stays where it is.
     */
    private void moveSelection(boolean forward) {
        boolean found = false;
        int index = this.selectedIndex;
        int left = this.items.size();

        // The countdown limits the walk to one full lap. A list with no enabled row therefore ends
        // the loop, and the current row is checked last.
        while (!found && left-- > 0) {
            MenuItem item;
            if (forward) {
                if (++index == this.items.size()) {
                    index = 0;
                }
            } else if (--index < 0) {
                index = this.items.size() - 1;
            }

            if ((item = (MenuItem) this.items.elementAt(index)).enabled) {
                if (this.scrolling) {
                    // Moving down scrolls to the new row's bottom edge and moving up to its top
                    // edge. A forward wrap from the last row to row 0 counts as moving up, so the
                    // list returns to its top. Example: with rows 0 to 2 enabled, row 3's bottom
                    // is 78 + 26 = 104.
                    if (this.selectedIndex < index) {
                        this.scrollIntoView(this.heightBefore(index) + 26);
                    } else {
                        this.scrollIntoView(this.heightBefore(index));
                    }
                }

                this.selectedIndex = index;
                Game.refresh();
                found = true;
            }
        }

    }

    public final void layout() {
        // Subtraction binds tighter than the shift, so the panel is centred: a 200 px panel on a
        // 240 px canvas gets x 20.
        this.setPosition(this.canvas.getWidth() - this.width >> 1, this.canvas.getHeight() - this.height >> 1);

        for (int index = 0; index < this.items.size(); ++index) {
            if (((MenuItem) this.items.elementAt(index)).enabled) {
                this.selectedIndex = index;
                break;
            }
        }

        // The scroll resets to the top each time, and scrolling is switched on only when the cap
        // cut the panel shorter than its rows.
        this.displayOffset = 0;
        if (this.height < this.contentHeight) {
            this.scrolling = true;
        } else {
            this.scrolling = false;
        }
    }

    public final void setMenuType(int menuType) {
        // Stores an opaque tag that this class never reads itself.
        this.menuType = menuType;
    }

    public final int getMenuType() {
        return this.menuType;
    }

    /**
     * Gives the pixel offset of a row's top within the list content, counting only enabled rows
     * before it and excluding topPadding.
     */
    private int heightBefore(int end) {
        int height = 0;

        for (int index = 0; index < end; ++index) {
            MenuItem item;
            if ((item = (MenuItem) this.items.elementAt(index)).enabled) {
                height += 26;
            }
        }

        return height;
    }

    public final void setUserData(Object[] data) {
        // Keeps the array reference for callers to read back through getUserData.
        this.userData = data;
    }

    public final Object[] getUserData() {
        return this.userData;
    }
}
