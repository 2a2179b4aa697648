package app.battleship;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A photo as a list row (the subject of a comment list): its thumbnail from the cache, centred.
 * It has no sub-items; kind is always 5 and is not used.
 */
public final class ImageController implements GameController {
	private boolean selectable;
	private int id;
	private Image image;

	public ImageController(boolean selectable, byte kind, int id) {
		this.selectable = selectable;
		this.id = id;
	}

	public final int getHeight() {
		return (image != null ? image.getHeight() : Display.thumbHeight) + 4;
	}

	public final boolean processInput(boolean down, boolean apply) {
		return false;
	}

	public final int getCommandIndex() {
		return -1;
	}

	public final BaseScreen getSelected() {
		return null;
	}

	public final int navigate(int px, int py, int x, int y, int w) {
		return -1;
	}

	public final void paintItem(Graphics g, int x, int y, int w, int h,
			boolean sel) {
		if (sel) {
			g.setColor(3453631);
			g.fillRect(0, y, w, h);
		}
		if (image == null) {
			image = ImageCache.getInstance().getImage(id, (byte) 1);
		}
		if (image != null) {
			g.drawImage(image, w >> 1, y + 2, Graphics.HCENTER | Graphics.TOP);
		}
	}

	public final boolean isSelectable() {
		return selectable;
	}

	public final int getId() {
		return id;
	}

	public final void onTick(long t) {
	}

	public final void onHide() {
	}
}
