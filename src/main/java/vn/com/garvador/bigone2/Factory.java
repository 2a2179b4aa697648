/*
 * Login screen: a form with nick and password fields and login and register buttons, laid out once
 * in the constructor and kept as a shared instance. The centre key edits a field or presses a
 * button. Login copies the entries into Game.settings and sends request 1; register opens the
 * registration screen with the typed nick. The soft keys follow the selected item, so a field gets
 * a clear key and a button does not.
 */
package vn.com.garvador.bigone2;

import app.battleship.BaseScreen;
import app.battleship.Button;
import app.battleship.InputField;
import app.battleship.ItemContainer;
import app.battleship.Label;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Login screen: nick and password, then request 1 with them in Game.settings.
 */
public final class Factory extends Display
{
    private static Factory instance;
    private InputField nickField;
    private InputField passwordField;
    private ItemContainer form;

    public Factory()
    {
        super();
        screenId = 9;
        int sw = getWidth();
        int sh = getHeight();
        // Left edge of a 148-wide block centred on wide screens: on a 240-wide screen ix is 46,
        // and narrower screens start at 1.
        int ix = (sw >= 150) ? ((sw - 148) >> 1) : 1;

        form = new ItemContainer(sw, sh - 45, Game.canvas);

        Label nickLabel = new Label("Nick:", Game.font);
        nickLabel.setPosition(ix, 4);
        form.add(nickLabel);
        nickField = new InputField(90, 18, Game.editFont);
        nickField.setMaxLength(20);
        nickField.setText(Game.settings.userName);
        nickField.setPosition(ix + 45, 4);
        form.add(nickField);

        Label passwordLabel = new Label("M.kh\u1EA9u:", Game.font);
        passwordLabel.setPosition(ix, 29);
        form.add(passwordLabel);
        passwordField = new InputField(90, 18, Game.editFont);
        passwordField.setConstraints(TextField.PASSWORD);
        passwordField.setMaxLength(50);
        passwordField.setPosition(ix + 45, 29);
        form.add(passwordField);

        Button loginButton = new Button(90, 22);
        loginButton.setName("bt_login");
        loginButton.setText("\u0110\u0103ng nh\u1EADp");
        loginButton.setPosition(ix + 45, 59);
        form.add(loginButton);
        Button registerButton = new Button(90, 22);
        registerButton.setName("bt_register");
        registerButton.setText("\u0110\u0103ng k\u00FD");
        registerButton.setPosition(ix + 45, 86);
        form.add(registerButton);
        form.setContentHeight(108);
        // Centres the 100-high block vertically and stretches the form down to the 20-pixel
        // soft-key bar: on a 320-high screen fy is 110 and the height is 190.
        int fy = (sh - 100) >> 1;
        form.setPosition(0, fy);
        form.setHeight(sh - 20 - fy);
        form.layout();
        setContent(form);
    }

    public static Factory getInstance()
    {
        if (instance == null)
        {
            instance = new Factory();
        }
        return instance;
    }

    /**
     * A fresh login screen, kept as the shared instance.
     */
    public static Factory create()
    {
        instance = new Factory();
        return instance;
    }

    public final void setNickname(String nickname)
    {
        nickField.setText(nickname);
    }

    /**
     * Skips the header and menu layers of Display.paint; the message box and the wait overlay
     * still draw on top.
     */
    public final void paint(Graphics g)
    {
        drawBackground(g);
        form.paint(g);
        drawStatusBar(g);
        drawPopups(g);
        drawOverlay(g);
    }

    public final void handleKey(int action)
    {
        // Soft keys are recomputed after each move, because the selection may change between a
        // field and a button.
        super.handleKey(action);
        setupSoftKeys();
    }

    public final void onSelect()
    {
        BaseScreen selected = form.getSelectedItem();
        if (selected instanceof InputField)
        {
            // Fields are edited in a ConfirmDialog with id -1.
            Game.showDialog(new ConfirmDialog(this, (InputField) selected, -1));
        }
        else if (selected.getName().equals("bt_login"))
        {
            String nickname = nickField.getText().trim();
            String password = passwordField.getText();
            // The password is not trimmed, so only an empty one is refused; a nick of only spaces
            // is refused after trimming.
            if (nickname.length() == 0 || password.length() == 0)
            {
                Game.showMessage(-1, "Vui l\u00F2ng nh\u1EADp nick v\u00E0 m\u1EADt kh\u1EA9u", this);
                return;
            }
            Game.settings.userName = nickname;
            Game.settings.password = password;
            Game.settings.loginType = 1;
            Game.sendRequest(this, 1, true, null);
        }
        else if (selected.getName().equals("bt_register"))
        {
            RegisterScreen register = RegisterScreen.getInstance();
            register.setNickname(nickField.getText().trim());
            // Mode 0 adds no history entry.
            Game.showScreen(register, 0);
        }
    }

    public final void onLeftKey()
    {
        Game.exitGame();
    }

    /**
     * Clears the selected field. On a button, setupSoftKeys disables the right key, so keyPressed
     * returns before reaching this method.
     */
    public final void onRightKey()
    {
        BaseScreen selected = form.getSelectedItem();
        if (selected instanceof InputField)
        {
            ((InputField) selected).reset();
        }
    }

    public final void setupSoftKeys()
    {
        // While a list or message is open, the base rules label the keys instead.
        if (!isBusy())
        {
            if (form.getSelectedItem() instanceof InputField)
            {
                setSoftKeys(1, 1, 1, "Tho\u00E1t", "X\u00F3a", "S\u1EEDa");
            }
            else
            {
                setSoftKeys(1, -1, 1, "Tho\u00E1t", "", "Ch\u1ECDn");
            }
        }
        else
        {
            super.setupSoftKeys();
        }
    }
}
