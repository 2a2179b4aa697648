/*
 * Scrolls a fixed-size view over taller content by easing displayOffset toward a target
 * scrollOffset over 300 ms. setHeight and setContentHeight turn scrolling on only while the
 * content is taller than the view. Drags and scrollIntoView set the target, and updateScroll
 * interpolates toward it on each tick.
 */
package app.battleship;

import vn.com.garvador.bigone2.Game;

/**
 * View cuộn theo chiều dọc.
 */
public class ScrollView extends BaseScreen {
        
    /**
     * Offsets are zero or negative. displayOffset is the offset drawn, scrollOffset the target,
     * startOffset where the current ease began, and scrollTimer the milliseconds it has left.
     */
    protected int contentHeight, displayOffset, scrollOffset, startOffset, topPadding, dragAnchor, scrollTimer;
    protected boolean scrolling;

    protected ScrollView(int w, int h) {
        this.width = w;
        this.height = h;
        this.scrolling = false;
        this.displayOffset = 0;
        this.scrollOffset = 0;
        this.startOffset = 0;
        this.topPadding = 0;
        this.dragAnchor = 0;
    }

    public final void setHeight(int h) {
        this.height = h;
        if (h < contentHeight) {
            scrolling = true;
        } else {
            scrolling = false;
        }
    }

    public int getViewHeight() {
        return height;
    }

    public final void setContentHeight(int h) {
        this.contentHeight = h;
        if (height < contentHeight) {
            scrolling = true;
        } else {
            scrolling = false;
        }
    }

    public final void scrollIntoView(int dy) {
        // cuộn để vị trí dy nằm trong vùng hiển thị
        if (height < dy + displayOffset) {
            // Sets the target so that position dy lands on the bottom edge, or on the top edge
            // when it sits above the view.
            scrollOffset = height - dy;
        } else if (dy + displayOffset < 0) {
            scrollOffset = -dy;
        }
        startOffset = displayOffset;
        scrollTimer = 300;
    }

    protected final void scrollBy(int dy) {
        startOffset = displayOffset;
        scrollOffset += dy;
        // Ko kéo xuống trên quá đỉnh
        if (scrollOffset > 0) {
            scrollOffset = 0;
        }
        // Ko kéo lên quá cuối danh sách
        if (scrollOffset < -contentHeight + height) {
            // Example: content 500 and height 200 keep the target within -300..0.
            scrollOffset = -contentHeight + height;
        }
        scrollTimer = 300;
    }

    public void layout() {
    }

    public void updateScroll(long deltaTime) {
        super.updateScroll(deltaTime);
        if (scrolling && scrollTimer > 0) {
            scrollTimer -= deltaTime;
            if (scrollTimer < 0) {
                scrollTimer = 0;
            }
            // Linear ease. Example: from 0 to -100 with 150 ms left gives 0 + 100 * 150 / 300 -
            // 100 = -50.
            displayOffset = scrollOffset + (startOffset - scrollOffset) * scrollTimer / 300;
            Game.refresh();
        }
    }

    public int hitTest(int px, int py) {
        if (Draw.contains(px, py, this.x, this.y, width, height)) {
            return 0;
        }
        return -1;
    }

    public void onPointerDragged(int px, int py) {
        if (Draw.contains(px, py, this.x, this.y, width, height)) {
            if (scrolling) {
                // Drags use the distance from the gesture's origin, not from the last move.
                scrollBy(py - Game.dragOriginY);
                Game.refresh();
            }
        }
    }
}
