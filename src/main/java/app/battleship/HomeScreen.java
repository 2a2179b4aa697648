package app.battleship;

import vn.com.garvador.bigone2.Display;
import vn.com.garvador.bigone2.Game;

/**
 * Home tabs reached from the viewers. needsReload is set once a paged list was opened; the next
 * tab switch then drops the back history those pages left.
 */
public final class HomeScreen extends Display {
	private static HomeScreen instance;

	public boolean needsReload;

	public HomeScreen() {
		setTitle("Trang ch\u1ee7");
	}

	public static HomeScreen getInstance() {
		if (instance == null) {
			instance = new HomeScreen();
		}
		return instance;
	}

	public final void selectTab(int tab) {
		subtype = tab;
		if (needsReload) {
			history.removeAllElements();
			needsReload = false;
		}
		Game.showScreen(this, 2);
	}
}
