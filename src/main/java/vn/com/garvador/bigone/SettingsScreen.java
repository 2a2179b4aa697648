/*
 * Shows two tabs: a settings form whose check boxes mirror sound, the keyboard choice and profile
 * flag bits, plus a data-clearing button; and sixteen game check boxes that mirror the profile's
 * invite mask. refresh() reloads every box from GameApp and the profile. Changes stay in the boxes
 * until the secondary action, which writes them back, saves the settings and sends request 32 when
 * dirty is false, then closes the screen. Construction and refresh set dirty; acting on a check
 * box clears it.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;

import unnamed.Button;
import unnamed.CheckBox;
import unnamed.Focusable;
import unnamed.Form;
import unnamed.Static;
import unnamed.TabBar;
import unnamed.TextArea;

public final class SettingsScreen extends BaseScreen {
	private TabBar tabs;
	private Form optionsForm;
	private Form gamesForm;
	private CheckBox soundOption;
	private CheckBox chatOption;
	private CheckBox chatLockOption;
	private CheckBox inviteOption;
	private CheckBox qwertyOption;
	private Button clearButton;
	private CheckBox[] gameOptions;
	private TextArea inviteText;
	
	private boolean dirty;

	static {
		Static.regClass(63);
		cinitclone();
	}
	
	/** Creates a new instance of SettingsScreen */
	public SettingsScreen() {
		super();
		screenId = 18;
		int screenWidth = getScreenWidth();
		int screenHeight = getScreenHeight();
		// The tab bar fills the screen minus 20 px, and each form sits 22 px down inside it, 42 px
		// shorter than the screen.
		tabs = new TabBar(screenWidth, screenHeight - 20, GameApp.panelStyle);
		
		//	options
		optionsForm = new Form(getScreenWidth(), getScreenHeight() - 42, GameApp.panelStyle);
		optionsForm.setPosition(0, 22);
		
		soundOption = new CheckBox("Bật âm thanh", GameApp.soundEnabled);
		soundOption.setPosition(2, 2);
		optionsForm.add(soundOption);
		
		// Profile flag bits used here and in onSecondaryAction: chat is on when 0x1 is clear, chat
		// lock is on when 0x8 is set, and refusing invites is on when 0x10 is set.
		chatOption = new CheckBox("Chat trong phòng", (GameApp.profile.flags & 0x1) == 0);
		chatOption.setPosition(2, 27);
		optionsForm.add(chatOption);
		
		chatLockOption = new CheckBox("Cấm chat", (GameApp.profile.flags & 0x8) == 0x8);
		chatLockOption.setPosition(2, 52);
		optionsForm.add(chatLockOption);
		
		inviteOption = new CheckBox("Từ chối mời chơi", (GameApp.profile.flags & 0x10) == 0x10);
		inviteOption.setPosition(2, 77);
		optionsForm.add(inviteOption);
		
		qwertyOption = new CheckBox("Bàn phím qwerty", GameApp.qwertyKeyboard);
		qwertyOption.setPosition(2, 102);
		optionsForm.add(qwertyOption);
		
		clearButton = new Button(90, 22);
		clearButton.setName("bt_clr");
		clearButton.setText("Xóa dữ liệu");
		clearButton.setPosition(4, 127);
		optionsForm.add(clearButton);
		
		optionsForm.layout();
		// The content height reaches the bottom of the 22 px button placed at 127.
		optionsForm.setContentHeight(127 + 22);
		tabs.addTab("Cấu hình", optionsForm);
		
		//	games
		inviteText = new TextArea(screenWidth, 0, 20, GameApp.normalFont);
		inviteText.setText("Hệ thống sẽ chỉ gửi lời mời chơi những trò chơi sau:");
		inviteText.setPosition(2, 2);
		gamesForm = new Form(getScreenWidth(), getScreenHeight() - 42, GameApp.panelStyle);
		gamesForm.setPosition(0, 22);
		gamesForm.add(inviteText);
		gameOptions = new CheckBox[16];
		// Game boxes start below the wrapped intro text and are 20 px apart. Box i stands for game
		// id i + 1 and mask bit i, so game 3 is bit 2 (value 4).
		int offsetY = inviteText.getHeight() + 2;
		for (int i = 0; i < 16; i++) {
			gameOptions[i] = new CheckBox(RoomNames.getGameName(i + 1), (GameApp.profile.inviteGameMask & (1 << i)) > 0);
			gameOptions[i].setPosition(2, offsetY + i * 20);
			gamesForm.add(gameOptions[i]);
		}
		// For example, a 40 px intro gives offsetY 42 and a content height of 42 + 320 = 362.
		gamesForm.setContentHeight(offsetY + 16 * 20);
		tabs.addTab("Tôi chơi", gamesForm);
		
		dirty = true;
		setContent(tabs);
	}

	private static SettingsScreen instance;
	public static SettingsScreen getInstance() {
		if (instance == null) instance = new SettingsScreen();
		return instance;
	}
	public static void resetInstance() {
		instance = null;
	}
	
	public void refresh() {
		//	refresh options
		soundOption.setChecked(GameApp.soundEnabled);
		chatOption.setChecked((GameApp.profile.flags & 0x1) == 0);
		chatLockOption.setChecked((GameApp.profile.flags & 0x8) == 0x8);
		inviteOption.setChecked((GameApp.profile.flags & 0x10) == 0x10);
		qwertyOption.setChecked(GameApp.qwertyKeyboard);
		for (int i = 0; i < 16; i++)
			gameOptions[i].setChecked((GameApp.profile.inviteGameMask & (1 << i)) > 0);
		
		// Focus returns to the first settings box; on the games form index 1 is the first check
		// box, because the intro text was added first.
		optionsForm.setFocusIndex(0);
		gamesForm.setFocusIndex(1);
		dirty = true;
		super.refresh();
	}
	
	public void paint(Graphics g) {
		paintBackground(g);
		tabs.paint(g);
		paintSoftKeys(g);
		paintPopup(g);
		paintOverlay(g);
	}
	
	public void onPrimaryAction() {
		Form activeForm = (Form)tabs.getActivePanel();
		Focusable currentFocus = activeForm.getFocused();
		// The primary key on a box only marks a change, while onSelectAction also toggles the box.
		if (currentFocus instanceof CheckBox) {
			//	option changed
			dirty = false;
		} else if (currentFocus.getName().equals("bt_clr")) {
			//	clear all data
			GameApp.clearLoginData();
			GameApp.clearSettingsData();
			GameApp.clearCachedData();
			GameApp.showMessage(-1, "Dữ liệu trong máy đã được xóa", this);
		}
	}
	
	public void onSelectAction() {
		Form activeForm = (Form)tabs.getActivePanel();
		Focusable currentFocus = activeForm.getFocused();
		if (currentFocus instanceof CheckBox) {
			//	toggle option
			((CheckBox)currentFocus).toggle();
			dirty = false;
			GameApp.requestRepaint();
		} else if (currentFocus.getName().equals("bt_clr")) {
			//	clear all data
			GameApp.clearLoginData();
			GameApp.clearSettingsData();
			GameApp.clearCachedData();
			GameApp.showMessage(-1, "Dữ liệu trong máy đã được xóa", this);
		}
	}
	
	public void onSecondaryAction() {
		if (!dirty) {
			GameApp.soundEnabled = soundOption.isChecked();
			if (GameApp.soundEnabled) {
				GameApp.enableSound();
			} else {
				GameApp.disableSound();
			}
			if (chatOption.isChecked()) {
				// -2 has every bit set except 0x1, so a checked chat box clears bit 0x1.
				GameApp.profile.flags &= -2;
			} else {
				GameApp.profile.flags |= 0x1;
			}
			GameApp.qwertyKeyboard = qwertyOption.isChecked();
			//	games to receive invitations for
			GameApp.profile.inviteGameMask = -1;
			for (int i = 0; i < 16; i++) {
				if (gameOptions[i].isChecked())
					GameApp.profile.inviteGameMask |= (1 << i);
				else
					GameApp.profile.inviteGameMask &= ~(1 << i);
			}
			if (chatLockOption.isChecked()) {
				GameApp.profile.flags |= 0x8;
			} else {
				GameApp.profile.flags &= ~0x8;
			}
			if (inviteOption.isChecked()) {
				GameApp.profile.flags |= 0x10;
			} else {
				GameApp.profile.flags &= ~0x10;
			}
			// Settings are saved locally before the server is told. Request 32 carries chat on,
			// the invite mask, chat lock and invite refusal, in that order.
			GameApp.saveSettings();
			//	sync with server
			GameApp.sendRequest(this, 32, true, new Object[]{new Boolean(chatOption.isChecked()), new Integer(GameApp.profile.inviteGameMask),
			new Boolean(chatLockOption.isChecked()), new Boolean(inviteOption.isChecked())});
		}
		// The screen closes whether or not anything was written back.
		close();
	}
	
	public void handleKey(int keyCode) {
		// After base handling, key codes 0 and 1 refresh the soft keys so the labels follow the
		// new focus.
		super.handleKey(keyCode);
		if (!isPopupShown()) {
			switch (keyCode) {
				case 0:
				case 1:
					//	refresh soft key labels and repaint
					updateSoftKeys();
					GameApp.requestRepaint();
					break;
				default:
					break;
			}
		}
	}
	
	public void updateSoftKeys() {
		if (!isPopupShown()) {
			// Labels follow the focus of the active tab's form.
			Focusable currentFocus = ((Form)tabs.getActivePanel()).getFocused();
			if (currentFocus instanceof CheckBox) {
				setTwoSoftKeys(1, 1, "portal.example", "Trở về");
			} else if (currentFocus instanceof Button) {
				setTwoSoftKeys(1, 1, "Chọn", "Trở về");
			} else {
				setTwoSoftKeys(-1, 1, "", "Trở về");
			}
		} else
			super.updateSoftKeys();
	}

	public static void cinitclone() {
	}

	public static void clears() {
		instance = null;
	}
}
