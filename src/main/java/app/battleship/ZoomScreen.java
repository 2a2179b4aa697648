package app.battleship;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone2.Display;
import vn.com.garvador.bigone2.Game;

/**
 * Shows a photo at full size; the direction keys move it when it is larger than the screen.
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
		if (image != null && !isBusy()) {
			switch (action) {
			case 0:
				top += 20;
				break;
			case 1:
				top -= 20;
				break;
			case 2:
				left += 20;
				break;
			case 3:
				left -= 20;
				break;
			}
			place();
			Game.refresh();
		}
	}

	/**
	 * Centres an image smaller than the view and keeps a larger one covering it.
	 */
	private void place() {
		int w = getWidth();
		int h = getHeight() - 40;
		int iw = image.getWidth();
		int ih = image.getHeight();
		if (iw <= w) {
			left = (w - iw) >> 1;
		} else {
			left = Math.max(w - iw, Math.min(0, left));
		}
		if (ih <= h) {
			top = (h - ih) >> 1;
		} else {
			top = Math.max(h - ih, Math.min(0, top));
		}
	}

	public final void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		drawBackground(g);
		if (image == null) {
			image = ImageCache.getInstance().loadImage(
					ImageCache.getInstance().getPhoto(itemId, (byte) 4));
			if (image != null) {
				left = w;
				top = h;
				place();
			}
		}
		if (image != null) {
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
