/*
 * Holds the public, mutable state of one menu row: its text, optional icon or icon frame, id,
 * position and width, plus flags. ScrollMenu reads and writes these fields directly when it draws
 * rows, hit-tests them and moves the selection.
 */
package app.battleship;

import javax.microedition.lcdui.Image;

public final class MenuItem {
    public String text;

    public Image icon;

    public int id;

    public int iconIndex;

    public int iconFrames;

    public int xOffset;

    public int y;

    public boolean selectable;

    public boolean enabled;

    public boolean hidden;

    public int width;

    public MenuItem(int id, String text, Image icon, boolean enabled, boolean hidden, int width, int height, int xOffset, int y, int anchor) {
        // Passes an iconIndex of -1 and zero frames, which makes ScrollMenu draw the whole icon
        // image rather than one frame.
        this(id, text, icon, -1, 0, enabled, hidden, width, height, xOffset, y, 20);
    }

    public MenuItem(int id, String text, Image icon, int iconIndex, int iconFrames, boolean enabled, boolean hidden, int width, int height, int xOffset, int y, int anchor) {
        this.xOffset = xOffset;
        this.y = y;
        this.id = id;
        this.text = text;
        this.icon = icon;
        this.iconIndex = iconIndex;
        this.iconFrames = iconFrames;
        this.enabled = enabled;
        // Every item starts selectable; ScrollMenu.selectFirstEnabled requires this flag as well
        // as enabled.
        this.selectable = true;
        this.hidden = hidden;
        this.width = width;
    }
}
