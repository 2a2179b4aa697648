package app.battleship;

import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone2.Display;

/**
 * Comments of a photo: the photo row on top. The caller sends request 64 right after setSource.
 */
public final class DetailScreen extends Display {
	private static DetailScreen instance;

	private GameController source;

	public DetailScreen() {
		setTitle("B\u00ecnh lu\u1eadn");
	}

	public static DetailScreen getInstance() {
		if (instance == null) {
			instance = new DetailScreen();
		}
		return instance;
	}

	public final void setSource(GameController source, boolean isOwner) {
		this.source = source;
		itemId = source.getId();
	}

	public final void paint(Graphics g) {
		drawBackground(g);
		paintHeader(g);
		if (source != null) {
			source.paintItem(g, 0, 22, getWidth(), source.getHeight(), false);
		}
		drawStatusBar(g);
		drawMenu(g);
		drawPopups(g);
		drawOverlay(g);
	}
}
