package app.battleship;

import vn.com.garvador.bigone2.Game;
import vn.com.garvador.bigone2.ProfileScreen;

/**
 * Photo capture for a new avatar. Taking a snapshot needs the MMAPI VideoControl, which this
 * platform does not provide, so the user is told and can pick a file instead.
 */
public final class Camera {
	public static void capture(int code, ProfileScreen listener) {
		Game.showMessage(-1,
				"\u0110i\u1ec7n tho\u1ea1i kh\u00f4ng h\u1ed7 tr\u1ee3 ch\u1ee5p \u1ea3nh. H\u00e3y ch\u1ecdn \u1ea3nh t\u1eeb \u0111i\u1ec7n tho\u1ea1i.",
				listener);
	}
}
