/*
 * A single shared screen that shows one photo at full size in the band between the 20 px top and
 * bottom bars. setImageId stores the id and drops the image, so the next paint loads size 4 from
 * ImageCache and centres it. Direction actions 0 to 3 move it by 20 px, then place clamps the
 * offset and the screen repaints. releaseImages drops the image, so the next paint reloads and
 * recentres it.
 */
package app.battleship;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone2.Display;
import vn.com.garvador.bigone2.Game;

/**
 * Shows a photo whole at full size, centred; the direction keys move it.
 */
public final class ZoomScreen extends Display {
	private static ZoomScreen instance;

	private Image image;
	private int left;
	private int top;

	public ZoomScreen() {
		setTitle("Ph\u00f3ng to");
	}

	public static ZoomScreen getInstance() {
		if (instance == null) {
			instance = new ZoomScreen();
		}
		return instance;
	}

	public final void setImageId(int id) {
		itemId = id;
		image = null;
	}

	public final void handleKey(int action) {
		super.handleKey(action);
		// Keys only pan once the image is loaded and the screen is not busy.
		if (image != null && !isBusy()) {
			switch (action) {
			case 0:
				top -= 20;
				break;
			case 1:
				top += 20;
				break;
			case 2:
				left -= 20;
				break;
			case 3:
				left += 20;
				break;
			}
			place();
			Game.refresh();
		}
	}

	/**
	 * Keeps an image smaller than the view whole inside it, and a larger one covering it.
	 */
	private void place() {
		int dw = getWidth() - image.getWidth();
		int dh = getHeight() - 40 - image.getHeight();
		// The offset is clamped between min(0, dw) and max(0, dw). With a 240 px view and a 400 px
		// image, dw = -160 and left stays in [-160, 0]. With a 100 px image, dw = 140 and left
		// stays in [0, 140].
		left = Math.max(Math.min(0, dw), Math.min(Math.max(0, dw), left));
		top = Math.max(Math.min(0, dh), Math.min(Math.max(0, dh), top));
	}

	public final void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		drawBackground(g);
		if (image == null) {
			image = ImageCache.getInstance().loadImage(
					ImageCache.getInstance().getPhoto(itemId, (byte) 4));
			if (image != null) {
				// Minus binds tighter than the shift, so this is (w - imageWidth) / 2, which
				// centres the image.
				left = w - image.getWidth() >> 1;
				top = h - 40 - image.getHeight() >> 1;
			}
		}
		if (image != null) {
			// Drawing is clipped to the photo band. The full-screen clip is restored afterwards so
			// the header, bars and menus are not cut.
			g.setClip(0, 20, w, h - 40);
			g.drawImage(image, left, 20 + top, Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, w, h);
		} else {
			Game.font.drawString(g, "\u0110ang t\u1ea3i \u1ea3nh...", w >> 1, h >> 1,
					Graphics.HCENTER | Graphics.VCENTER);
		}
		paintHeader(g);
		drawStatusBar(g);
		drawMenu(g);
		drawPopups(g);
		drawOverlay(g);
	}

	public final void releaseImages() {
		image = null;
	}
}
