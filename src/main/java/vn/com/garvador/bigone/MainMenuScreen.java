/*
 * Builds the main menu as a single icon menu of six entries and turns the chosen entry into a
 * server request, an invite or a leaderboard or help request. The screen is a lazily created
 * singleton that resetInstance and clears drop. refresh() sets whether the play-with-computer
 * entry is enabled for the current game and lays the menu out again before the base refresh.
 * onPrimaryAction dispatches on the ids given to addItem, and the secondary key goes back to game
 * selection.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.IconMenu;
import unnamed.Static;

public final class MainMenuScreen extends BaseScreen {
	
	private IconMenu menu;

	static {
		// Registers the class with Static under 64 when the class loads, then runs the empty
		// cinitclone hook.
		Static.regClass(64);
		cinitclone();
	}

	/** Creates a new instance of MainMenuScreen */
	public MainMenuScreen() {
		super();
		screenId = 7;
		//	init gui
		menu = new IconMenu(GameApp.boldFont, 121, 5, GameApp.panelStyle);
		menu.addItem(1, "Vào phòng", GameApp.menuIcons, 0, 6, false);
		menu.addItem(2, "Tự tìm bàn", GameApp.menuIcons, 1, 6, false);
		menu.addItem(3, "Mời ngẫu nhiên", GameApp.menuIcons, 2, 6, false);
		menu.addItem(4, "Chơi với máy", GameApp.menuIcons, 3, 6, false);
		menu.addItem(5, "D.sách cao thủ", GameApp.menuIcons, 4, 6, false);
		menu.addItem(6, "Hướng dẫn", GameApp.menuIcons, 5, 6, false);
		// Layout runs once all six entries are added, and the first entry (id 1) is then selected.
		menu.layout();
		menu.setSelectedIndex(0);
		setContent(menu);
	}
	
	private static MainMenuScreen instance;
	public static MainMenuScreen getInstance() {
		if (instance == null) instance = new MainMenuScreen();
		return instance;
	}
	public static void resetInstance() {
		instance = null;
	}
	
	/**
	 * Entry 4 is enabled only when RoomNames reports computer play for the current game, and the
	 * menu is laid out again so the change shows.
	 */
	public void refresh() {
		//	play with computer only where the current game supports it
		menu.setItemEnabled(4, RoomNames.supportsComputerPlay(GameApp.currentGameId));
		menu.layout();
		super.refresh();
	}
	
	public void paint(Graphics g) {
		paintBackground(g);
		menu.paint(g);
		paintSoftKeys(g);
		paintTicker(g);
		paintPopup(g);
		paintOverlay(g);
	}
	
	public void onPrimaryAction() {
		// Entry ids 1 to 6 each have a case; any other id does nothing.
		switch (menu.getSelectedId()) {
			case 1:
				GameApp.sendRequest(this, 2, true, new Object[]{new Integer(GameApp.currentGameId)});
				break;
			case 2:
				//	find a table
				GameApp.sendRequest(this, 10, false, new Object[]{new Integer(GameApp.currentGameId), new Integer(-1)});
				break;
			case 3:
				//	invite a random player
				InviteManager.invite(-1);
				break;
			// The support check is repeated here, so request 36 goes out only for a game with
			// computer play.
			case 4:
				//	play with computer
				if (RoomNames.supportsComputerPlay(GameApp.currentGameId)) {
					GameApp.sendRequest(this, 36, true, new Object[]{new Integer(GameApp.currentGameId)});
				}
				break;
			case 5:
				// The shared leaderboard is set to page 0, unfiltered, and told to return here.
				// Request 45 then carries that same page 0, filter false and the current game id.
				LeaderboardScreen ld = LeaderboardScreen.getInstance();
				ld.page = 0;
				ld.filter = false;
				ld.setReturnScreen(this);
				GameApp.sendRequest(this, 45, true, new Object[]{new Integer(0), new Boolean(false), new Integer(GameApp.currentGameId)});
				break;
			case 6:
				//	help
				HelpScreen.getInstance().setReturnScreen(this);
				GameApp.sendRequest(this, 46, true, new Object[]{new Integer(GameApp.currentGameId)});
				break;
		}
	}
	
	protected void onSelectAction() {
		onPrimaryAction();
	}
	
	protected void onSecondaryAction() {
		// Back goes to the game selection screen.
		GameApp.showScreen(GameSelectScreen.getInstance(), 2);
	}
	
	public void updateSoftKeys() {
		if (!isPopupShown()) {
			setTwoSoftKeys(1, 1, "Chọn", "Trở về");
		} else {
			super.updateSoftKeys();
		}
	}

	public static void cinitclone() {
	}

	public static void clears() {
		instance = null;
	}
}
