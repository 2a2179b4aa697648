/*
 * Holds one menu row's state: id, text, an optional icon or icon frame, enabled and flagged flags,
 * width, row y and text indent. The shorter constructor delegates to the full one with frame -1,
 * so every item is built by the full constructor.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuItem {
    public int id;
    public String text;
    public Image icon;
    // -1 表示直接绘制整图，否则按帧绘制
    public int iconFrame;
    public int iconCellSize;
    public boolean enabled;
    public boolean focusable;
    public boolean flagged;
    public int width;
    public int rowY;
    public int textOffsetX;

    // 此构造不使用传入的图标
    public MenuItem(int id, String text, Image icon, boolean enabled, boolean flagged, int width, int rowHeight, int textOffsetX, int rowY, int dummyFontHeight) {
        this(id, text, null, -1, 0, enabled, flagged, width, rowHeight, textOffsetX, rowY, 20);
    }

    // rowHeight 与 dummyFontHeight 未使用
    public MenuItem(int id, String text, Image icon, int iconFrame, int iconCellSize, boolean enabled, boolean flagged, int width, int rowHeight, int textOffsetX, int rowY, int dummyFontHeight) {
        this.id = id;
        this.text = text;
        this.icon = icon;
        this.iconFrame = iconFrame;
        this.iconCellSize = iconCellSize;
        this.enabled = enabled;
        // Always starts true regardless of the arguments; selectFirstFocusable reads it.
        this.focusable = true;
        this.flagged = flagged;
        this.width = width;
        this.textOffsetX = textOffsetX;
        this.rowY = rowY;
    }
}
