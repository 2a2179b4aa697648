/*
 * A vertical scroll viewport. scrollOffset is the target offset, which scrollBy keeps between
 * height - contentLength and 0, and update eases scrollPos from scrollFrom toward it linearly over
 * 300 ms. Scrolling is on only while contentLength is greater than the view height, and both
 * setters check this again.
 */
package unnamed;

import vn.com.garvador.bigone.App;

public class ScrollPanel extends Focusable {
   protected int contentLength;
   protected boolean scrolling;
   protected int scrollPos;
   protected int scrollFrom;
   protected int scrollOffset;
   protected int pendingOffset;
   protected int dragBase;
   protected int scrollTimer;

   protected ScrollPanel(int width, int height) {
      this.width = width;
      this.height = height;
      this.scrolling = false;
      this.scrollPos = 0;
      this.scrollOffset = 0;
      this.scrollFrom = 0;
      this.pendingOffset = 0;
      this.dragBase = 0;
   }

   public final void setViewHeight(int height) {
      this.height = height;
      if (this.height < this.contentLength) {
         this.scrolling = true;
      } else {
         this.scrolling = false;
      }
   }

   public int getViewHeight() {
      return this.height;
   }

   public final void setContentLength(int contentLength) {
      this.contentLength = contentLength;
      if (this.height < this.contentLength) {
         this.scrolling = true;
      } else {
         this.scrolling = false;
      }
   }

   /**
    * Moves the target just far enough for the item at itemOffset to lie between 0 and height at
    * the current position, then starts a new 300 ms ease.
    */
   public final void clampScroll(int itemOffset) {
      if (this.height < itemOffset + this.scrollPos) {
         this.scrollOffset = this.height - itemOffset;
      } else if (itemOffset + this.scrollPos < 0) {
         this.scrollOffset = -itemOffset;
      }

      this.scrollFrom = this.scrollPos;
      this.scrollTimer = 300;
   }

   protected final void scrollBy(int delta) {
      this.scrollFrom = this.scrollPos;
      this.scrollOffset += delta;
      if (this.scrollOffset > 0) {
         this.scrollOffset = 0;
      }

      // With contentLength 500 and height 200 the offset is kept within -300..0.
      if (this.scrollOffset < -this.contentLength + this.height) {
         this.scrollOffset = -this.contentLength + this.height;
      }

      this.scrollTimer = 300;
   }

   public void resetScroll() {
   }

   public void update(long elapsed) {
      super.update(elapsed);
      if (this.scrolling && this.scrollTimer > 0) {
         this.scrollTimer = (int)((long)this.scrollTimer - elapsed);
         if (this.scrollTimer < 0) {
            this.scrollTimer = 0;
         }

         // Easing from 0 to -90 with 150 ms left gives -90 + 90 * 150 / 300 = -45.
         this.scrollPos = this.scrollOffset + (this.scrollFrom - this.scrollOffset) * this.scrollTimer / 300;
         App.repaint();
      }
   }

   public int hitTest(int px, int py) {
      if (GeometryUtil.contains(px, py, this.x, this.y, this.width, this.height)) {
         return 0;
      } else {
         return -1;
      }
   }

   /**
    * Scrolls by the drag distance from App.dragOriginY, only inside the panel and while scrolling
    * is on.
    */
   public void handlePress(int px, int py) {
      if (GeometryUtil.contains(px, py, this.x, this.y, this.width, this.height) && this.scrolling) {
         this.scrollBy(py - App.dragOriginY);
         App.repaint();
      }

   }
}
