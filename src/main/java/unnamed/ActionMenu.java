/*
 * Builds, lays out and draws a titled vertical menu of 26-pixel rows, using ScrollPanel's position
 * and scroll fields. addItem and addItemDetailed grow contentLength and cap viewHeight at
 * maxHeight, and setItemChecked adjusts both again when a row is enabled or disabled. Disabled
 * rows take no space, so paint, hitTest and heightBefore walk the list the same way, advancing
 * only for enabled rows. stepSelection uses heightBefore to keep the new selection in view.
 * resetScroll centres the menu from the current viewHeight and decides whether scrolling is on, so
 * it reflects only the items present when it runs.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import lib.Canvas;
import vn.com.garvador.bigone.App;

/**
 * 动作菜单：带标题的可滚动列表菜单，每行固定高度 26。
 */
public final class ActionMenu extends ScrollPanel {
    // 标题
    private String title; // 菜单标题

    public int selectedIndex; // 当前选中项索引
    private Vector items; // 菜单项列表
    private TextDrawer textRenderer; // 文本渲染器（由外部注入）

    private int itemIndent; // 缩进宽度
    private int maxHeight; // 最大可视高度
    /**
     * Only stored and returned by setScrollOffset and getScrollOffset; nothing else here reads it.
     */
    private int scrollOffset3; // 滚动辅助偏移
    /**
     * Kept by reference for callers; the menu itself never reads it.
     */
    private Object[] _data = null; // 用户数据

    // ===== 构造函数 =====
    /**
     * 构造动作菜单
     * @param title 菜单标题
     * @param textRenderer 文本渲染器
     * @param width 菜单宽度
     * @param indent 未使用（缩进固定为 5）
     * @param canvas 画布引用（用于居中定位）
     */
    public ActionMenu(String title, TextDrawer textRenderer, int width, int indent, Canvas canvas) {
        // 初始化滚动面板
        super(0, 0);
        
        // ===== 初始化字段 =====
        this.selectedIndex = 0; // 初始选中第一项
        this.items = new Vector();
        this.title = title;

        this.textRenderer = textRenderer;
        this.contentLength = 0;
        this.viewHeight = 0;
        // Example: a 320-pixel-high screen gives a 270-pixel cap on viewHeight.
        this.maxHeight = App.screen.getHeight() - 50; // 留出上下边距
        this.pendingOffset = 2;
        this.dragBase = 2;
        this.itemIndent = 5;
        // Used for the frame and title band; each item is given width - 3 for its highlight.
        this.width = width;
        this.canvas = canvas;
    }

    /**
     * 清空菜单项
     */
    public final void clear() {
        items.removeAllElements();
        // -1 means no selection: getSelectedId returns -1, paint highlights nothing, and a forward
        // stepSelection starts again at row 0.
        selectedIndex = -1;
        viewHeight = 0;
        contentLength = 0;
    }

    /**
     * 添加菜单项
     * @param id 项目ID
     * @param text 项目文本
     * @param icon 项目图标
     * @param bHeightAlign 未使用
     */
    public final void addItem(int id, String text, Image icon, boolean bHeightAlign) {
        addItemDetailed(id, text, icon, -1, 0, false);
    }

    /**
     * 添加菜单项（可指定图标帧）；bHeightAlign 为 true 时项目初始禁用并带标记
     */
    public final void addItemDetailed(int id, String text, Image icon, int iconFrame, int iconCellSize, boolean bHeightAlign) {
        // Each row gets y = contentLength + pendingOffset. A row added with bHeightAlign true is
        // built with enabled false and flagged true.
        MenuItem item = new MenuItem(id, text, icon, iconFrame, iconCellSize, !bHeightAlign, bHeightAlign, width - 3, 26, itemIndent, contentLength + pendingOffset, 20);
        items.addElement(item);
        // Only an enabled row counts 26 here; setItemChecked counts a disabled one when it is
        // enabled. viewHeight is then capped, so 12 rows give 312 but a 270 view.
        if (!bHeightAlign) contentLength += 26;
        viewHeight = contentLength;
        if (viewHeight > maxHeight) viewHeight = maxHeight;
    }

    /**
     * 设置项目文本
     */
    public final void setItemText(int id, String text) {
        MenuItem item = findItem(id);
        // Unknown ids are ignored.
        if (item != null) item.text = text;
    }

    public final boolean isItemChecked(int id) {
        MenuItem item = findItem(id);
        // Unknown ids read as unchecked.
        if (item == null) return false;
        return item.enabled;
    }

    public final void setItemChecked(int id, boolean isEnabled) {
        MenuItem item = findItem(id);
        if (item.enabled != isEnabled) {
            item.enabled = isEnabled;
            // The flag is changed first so that stepSelection, which stops only on enabled rows,
            // cannot land back on this row. If no other row is enabled, the selection stays on it.
            if (!isEnabled && selectedIndex >= 0) {
                MenuItem curItem = (MenuItem) items.elementAt(selectedIndex);
                if (curItem == item) this.stepSelection(true);
            }
            if (isEnabled) {
                contentLength += 26;
                viewHeight = contentLength;
            } else {
                contentLength -= 26;
                viewHeight = contentLength;
            }
            // The cap is applied again after each change, so viewHeight never exceeds maxHeight
            // here.
            if (viewHeight > maxHeight) viewHeight = maxHeight;
        }
    }

    /**
     * Linear search; with duplicate ids the first match wins.
     */
    private MenuItem findItem(int id) {
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            if (item.id == id) return item;
        }
        return null;
    }

    /**
     * 获取当前选中项ID
     */
    public final int getSelectedId() {
        // -1 when nothing is selected, for example after clear.
        if (selectedIndex >= 0) {
            MenuItem item = (MenuItem) items.elementAt(selectedIndex);
            return item.id;
        }
        return -1;
    }

    /**
     * 根据项目ID选择菜单项
     */
    public final void selectItemById(int id) {
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            if (item.id == id) {
                this.selectedIndex = i;
                return;
            }
        }
        // Falls back to 0 even when row 0 is disabled or the list is empty.
        this.selectedIndex = 0; // 默认选中第一项
    }

    /**
     * 选择首个启用且可聚焦的菜单项
     */
    public final void selectFirstFocusable() {
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            // MenuItem's constructor always sets focusable to true, so unless a caller changes it,
            // this picks the first enabled row.
            if (item.enabled && item.focusable) {
                this.selectedIndex = i;
                return;
            }
        }
        this.selectedIndex = 0; // 默认选中第一项
    }

    /**
     * 绘制菜单
     */
    public final void paint(Graphics g) {
        int count = items.size();
        if (count <= 0) return;

        // ===== 绘制标题 =====
        int y = originY;
        // The title band occupies the 20 pixels above originY, outside the menu's own clip.
        if (title.length() > 0) {
            g.setColor(738951);
            g.fillRect(originX, originY - 20, width, 20);
            g.setColor(16777215);
            g.drawRect(originX, originY - 20, width, 20);
            App.textDrawer.drawText(g, title, originX + (width >> 1), originY - 10, Graphics.HCENTER | Graphics.VCENTER);
        }

        // ===== 绘制背景框 =====
        g.setColor(9555925);
        // The caller's clip is saved here and restored at the end, so later drawing on the same
        // Graphics is not cut.
        int backupClipX = g.getClipX();
        int backupClipY = g.getClipY();
        int backupClipW = g.getClipWidth();
        int backupClipH = g.getClipHeight();

        // The +1 keeps the right and bottom outline pixels inside the clip.
        g.setClip(originX, originY, width + 1, viewHeight + 1);
        g.fillRect(originX, originY, width, viewHeight);
        g.setColor(16777215);
        g.drawRect(originX, originY, width, viewHeight - 1);

        // 设置裁剪：仅收缩垂直方向
        int clipX = originX;
        // Rows are cut 2 pixels inside the top and bottom of the frame, so a row scrolled partly
        // out of view does not paint over the border.
        int clipY = originY + 2;
        int clipW = width;
        int clipH = viewHeight - 4;
        g.setClip(clipX, clipY, clipW, clipH);

        // ===== 绘制选项 =====
        int bottomY = y;
        MenuItem item;
        count = items.size();
        for (int i = 0; i < count; i++) {
            item = (MenuItem) items.elementAt(i);
            if (item == null) continue;
            // Disabled rows are skipped before bottomY advances, so they take no space, matching
            // how contentLength is counted.
            if (!item.enabled) continue;
            
            int drawX = originX + 1;
            // Example: with originY 40 and scrollPos -52, the third enabled row has bottomY 92 and
            // is drawn at 92 - 52 = 40.
            int drawY = bottomY + scrollPos;
            // 绘制单项
            int index = i;
            Graphics g2 = g;
            int x2 = drawX;
            int y2 = drawY;
            if (index < 0 || index >= items.size()) {
                bottomY += 26;
                continue;
            }
            MenuItem it = (MenuItem) items.elementAt(index);
            String text = it.text;
            int w2 = it.width;
            boolean isSelected = (index == selectedIndex);

            // 背景高亮
            if (isSelected) {
                g2.setColor(16761378);
                // The highlight starts at x + 1 and uses the item's width, which is the menu width
                // - 3.
                g2.fillRect(x2 + 1, y2, w2, 26);
            }

            // 文本
            boolean enabled = it.enabled;
            if (enabled) {
                if (it.icon != null) {
                    // iconFrame 为 -1 时绘制整图，否则按帧绘制
                    if (it.iconFrame == -1) {
                        // 13 is half of the 26-pixel row, which centres the icon and text
                        // vertically.
                        g2.drawImage(it.icon, x2 + it.textOffsetX, y2 + 13, Graphics.LEFT | Graphics.VCENTER);
                    } else {
                        GeometryUtil.drawIcon(g2, x2 + it.textOffsetX, y2 + 13, Graphics.LEFT | Graphics.VCENTER, it.icon, it.iconFrame, it.iconCellSize);
                    }
                    // With an icon, the text starts 28 pixels to the right of the icon's left
                    // edge.
                    textRenderer.drawText(g2, text, x2 + it.textOffsetX + 28, y2 + 13, Graphics.LEFT | Graphics.VCENTER);
                } else {
                    textRenderer.drawText(g2, text, x2 + it.textOffsetX, y2 + 13, Graphics.LEFT | Graphics.VCENTER);
                }
            }

            bottomY += 26;
        }

        // 恢复原裁剪区域
        g.setClip(backupClipX, backupClipY, backupClipW, backupClipH);
    }

    /**
     * 点击检测：返回被点击的项索引（-1 表示未命中）。
     */
    public final int hitTest(int px, int py) {
        int count = items.size();
        if (count <= 0) return -1;

        // Mirrors paint's layout: rows start at originY, only enabled rows advance by 26, and
        // every row is shifted by scrollPos.
        int bottomY = originY;

        MenuItem item;
        count = items.size();
        for (int i = 0; i < count; i++) {
            item = (MenuItem) items.elementAt(i);
            if (item == null) continue;
            if (!item.enabled) continue;

            int h = 26;
            int yy = bottomY + scrollPos;
            bottomY += h;

            // The hit box spans the full menu width from originX. The returned value is the index
            // into items, counting disabled rows, so it matches selectedIndex. Example: with
            // originY 100, scrollPos 0 and row 1 disabled, a tap at y 130 hits row 2, whose box
            // starts at 126 and is 26 high.
            if (GeometryUtil.inRect(px, py, originX, yy, width, h)) {
                App.refresh();
                return i;
            }
        }
        return -1;
    }

    /**
     * 方向键移动选择（自动跳过禁用项）：0 向前一项，1 向后一项
     */
    public final void moveSelection(int dir) {
        // Any other dir value is ignored.
        switch (dir) {
            case 0:
                this.stepSelection(false);
                break;
            case 1:
                this.stepSelection(true);
                break;
        }
    }

    /**
     * Wraps around at both ends and skips disabled items. The loop ends when it reaches an
     * enabled item, or after one round of the list when none is enabled.
     */
    private void stepSelection(boolean forward) {
        boolean done = false;
        int i = selectedIndex;
        // n counts down from the list size, so the search covers at most one round of the list.
        for (int n = items.size(); !done && n > 0; n--) {
            if (forward) {
                i++;
                if (i == items.size()) {
                    i = 0;
                }
            } else {
                i--;
                if (i < 0) {
                    i = items.size() - 1;
                }
            }
            MenuItem item = (MenuItem) items.elementAt(i);
            if (item.enabled) {
                if (this.scrolling) {
                    // forward is reused here to mean that the new index lies past the old one. In
                    // that case the row's bottom edge goes to clampScroll; otherwise its top edge
                    // does, so a forward wrap from the last row to row 0 scrolls by the top.
                    // Example: with all rows enabled, moving forward to index 3 passes 78 + 26 =
                    // 104.
                    if (forward = this.selectedIndex < i) {
                        int h = heightBefore(i) + 26;
                        clampScroll(h);
                    } else {
                        int h = heightBefore(i);
                        clampScroll(h);
                    }
                }
                this.selectedIndex = i;
                App.refresh();
                done = true;
            }
        }
    }

    /**
     * 恢复默认滚动参数（居中显示）
     */
    public final void resetScroll() {
        int sw, sh;
        sw = canvas.getWidth();
        sh = canvas.getHeight();
        // >> binds more loosely than -, so this computes (sw - width) / 2. For example, 240 and
        // 200 give 20.
        centerAt(sw - width >> 1, sh - viewHeight >> 1);

        // If no row is enabled, selectedIndex keeps its old value.
        for (int idx = 0; idx < items.size(); idx++) {
            MenuItem item = (MenuItem) items.elementAt(idx);
            if (item.enabled) {
                this.selectedIndex = idx;
                break;
            }
        }

        scrollPos = 0;
        // Scrolling is turned on when the view is shorter than the content, which happens once
        // maxHeight has capped viewHeight.
        if (viewHeight < contentLength) {
            this.scrolling = true;
        } else {
            this.scrolling = false;
        }
    }

    public final void setScrollOffset(int offset) { scrollOffset3 = offset; }

    public final int getScrollOffset() { return scrollOffset3; }

    // 计算索引之前所有启用项的总高度
    private int heightBefore(int idx) {
        // Example: with rows 0 and 2 enabled and row 1 disabled, heightBefore(3) is 52, which is
        // row 3's offset within the content as paint lays it out.
        int h = 0;
        for (int i = 0; i < idx; i++) {
            MenuItem it = (MenuItem) items.elementAt(i);
            if (it.enabled) h += 26;
        }
        return h;
    }

    // 用户数据
    public final void setUserData(Object[] data) { _data = data; }

    public final Object[] getUserData() { return _data; }
}
