/*
 * Builds the registration form, with nick, password, repeated password and a register button, and
 * places it under the logo. It checks the input before storing it in the profile and sending
 * request 1. The soft keys depend on what has focus: on an input field the primary key runs an
 * ActionTask for that field and the secondary key clears it, while on the button the primary key
 * runs the checks. The select action moves to the ScreenFactory screen and carries the trimmed
 * nick. The screen is a lazily made singleton.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import unnamed.Button;
import unnamed.Focusable;
import unnamed.Form;
import unnamed.GeometryUtil;
import unnamed.InputField;
import unnamed.Label;
import unnamed.Static;

public final class RegisterScreen extends BaseScreen {
	
	private Form form;
	private Label nickLabel;
	private InputField nickInput;
	private Label passwordLabel;
	private InputField passwordInput;
	private Label confirmLabel;
	private InputField confirmInput;
	private Button registerButton;

	static {
		Static.regClass(61);
		cinitclone();
	}

	/** Creates a new instance of RegisterScreen */
	public RegisterScreen() {
		super();
		screenId = 10;
		int screenW		= getScreenWidth();
		int screenH = getScreenHeight();
		int formW = 0;
		int formOffsetX = 0;
		// On screens at least 150 px wide a 148 px column is centred, so 176 px gives an offset of
		// 14. Narrower screens push a 128 px column to the right edge, so 128 px gives 0, which is
		// raised to 1.
		if (screenW >= 150) {
			formW = 148;
			formOffsetX = (screenW - formW) >> 1;
		} else {
			formW = 128;
			formOffsetX = screenW - formW;
			if (formOffsetX <= 0) {
				formOffsetX = 1;
			}
		}
		form = new Form(screenW, screenH - 45, GameApp.panelStyle);
		
		nickLabel = new Label("Nick:", GameApp.normalFont);
		nickLabel.setPosition(formOffsetX, 4);
		form.add(nickLabel);
		// Inputs are 90x18 and sit 45 px to the right of their labels. The nick takes at most 20
		// characters and each password at most 50.
		nickInput = new InputField(90, 18, GameApp.inputFont);
		nickInput.setMaxLength(20);
		nickInput.setPosition(formOffsetX + 45, 4);
		form.add(nickInput);
		
		passwordLabel = new Label("M.khẩu:", GameApp.normalFont);
		passwordLabel.setPosition(formOffsetX, 29);
		form.add(passwordLabel);
		passwordInput = new InputField(90, 18, GameApp.inputFont);
		passwordInput.setConstraints(TextField.PASSWORD);
		passwordInput.setMaxLength(50);
		passwordInput.setPosition(formOffsetX + 45, 29);
		form.add(passwordInput);
		
		confirmLabel = new Label("Nhập lại mật khẩu:", GameApp.normalFont);
		confirmLabel.setPosition(formOffsetX, 54);
		form.add(confirmLabel);
		confirmInput = new InputField(90, 18, GameApp.inputFont);
		confirmInput.setConstraints(TextField.PASSWORD);
		confirmInput.setMaxLength(50);
		// The confirm input sits on its own row at 74, below its label at 54, unlike the two rows
		// above where label and input share a row.
		confirmInput.setPosition(formOffsetX + 45, 74);
		form.add(confirmInput);
		
		registerButton = new Button(90, 22);
		registerButton.setName("bt_register");
		registerButton.setText("Đăng ký");
		registerButton.setPosition(formOffsetX + 45, 104);
		form.add(registerButton);
		
		form.setContentHeight(126);
		// The form is centred for a 146 px block but kept at least 55 px down. For example, height
		// 320 gives (320 - 146) / 2 = 87 and a form height of 320 - 20 - 87 = 213, while height
		// 208 gives 31, which is raised to 55.
		int yOffset = (screenH - 146) >> 1;
		if (yOffset < 55) {
			yOffset = 55;
		}
		form.setPosition(0, yOffset);
		form.setHeight(screenH - 20 - yOffset);
		form.layout();
		setContent(form);
	}
	
	private static RegisterScreen instance;
	public static RegisterScreen getInstance() {
		if (instance == null) instance = new RegisterScreen();
		return instance;
	}
	public static void resetInstance() {
		instance = null;
	}
	
	public void paint(Graphics g) {
		int screenW = getScreenWidth();
		paintTitleBackground(g);
		// The logo is anchored at its bottom, one pixel above the top of the form.
		g.drawImage(GameApp.logoImage, screenW >> 1, form.getY() - 1, Graphics.HCENTER | Graphics.BOTTOM);
		if (form != null)
			form.paint(g);
		paintSoftKeys(g);
		paintPopup(g);
		paintOverlay(g);
	}
	
	public void handleKey(int keyCode) {
		// After the base class handles the key, codes 0 and 1 refresh the soft keys so their
		// labels match whatever now has focus.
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
	
	protected void onPrimaryAction() {
		Focusable currentFocus = form.getFocused();
		if (currentFocus instanceof InputField) {
			InputField activeInput = (InputField)form.getFocused();
			GameApp.runTask(new ActionTask(this, activeInput, -1));
		} else {
			//	submit form
			if (currentFocus.getName().equals("bt_register")) {
				RegisterScreen rs = this;
				String nick = rs.nickInput.getText();
				String password = rs.passwordInput.getText();
				String rpassword = rs.confirmInput.getText();
				// The checks run in order and stop at the first failure, each with its own
				// message: a valid nick, a password of at least 4 characters, a non-empty repeat,
				// and a repeat equal to the password.
				if (!GeometryUtil.isValidNick(nick)) {
					GameApp.showMessage(-1, "Tên đăng nhập không hợp lệ, phải có độ dài từ 4 đến 20 ký tự, không chứa ký tự đặc biệt.", rs);
				} else if (password.length() < 4) {
					GameApp.showMessage(-1, "Vui lòng nhập mật khẩu có ít nhất 4 ký tự", rs);
				} else if (rpassword.length() == 0) {
					GameApp.showMessage(-1, "Vui lòng nhập lại mật khẩu", rs);
				} else if (!password.equals(rpassword)) {
					GameApp.showMessage(-1, "Mật khẩu nhập lại không trùng", rs);
				} else {
					//	API reg
					GameApp.profile.username = nick;
					// With the nick set just above, the password and login type 2 go into the
					// shared profile, and request 1 is then sent with no argument array.
					GameApp.profile.password = password;
					GameApp.profile.loginType = 2;
					GameApp.sendRequest(rs, 1, true, null);
				}
			}			
		}	
	}
	
	
	protected void onSelectAction() {
		ScreenFactory loginScreen = ScreenFactory.getInstance();
		// The nick is trimmed before it is handed to the next screen.
		loginScreen.setNick(nickInput.getText().trim());
		GameApp.showScreen(loginScreen, 2);
	}
	
	protected void onSecondaryAction() {
		Focusable currentFocus = form.getFocused();
		// Clearing applies only to input fields; on the button the secondary key does nothing.
		if (currentFocus instanceof InputField) {
			((InputField)currentFocus).clear();
		}
	}
	
	public void updateSoftKeys() {
		if (!isPopupShown()) {
			Focusable currentFocus = form.getFocused();
			if (currentFocus instanceof InputField) {
				setSoftKeys(1, 1, 1, "Trở về", "Xóa", "portal.example");
			} else {
				setSoftKeys(1, -1, 1, "Trở về", "", "Chọn");
			}
		} else
			super.updateSoftKeys();
	}
	
	public void setNick(String nick) {
		nickInput.setText(nick);
	}

	public static void cinitclone() {
	}

	public static void clears() {
		instance = null;
	}
}
