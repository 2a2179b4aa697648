/*
 * Builds the lazily created registration form, with three input fields and a register button in an
 * ItemContainer placed under the logo. Selecting a field opens a ConfirmDialog on it. Selecting
 * the button validates the input and either shows the first failing message or stores the
 * credentials in Game.settings and sends request 1. The left key goes to Factory with the trimmed
 * nickname, and the right key resets the selected field. Soft key captions depend on whether a
 * field is selected.
 */
package vn.com.garvador.bigone2;

import app.battleship.Static;
import app.battleship.BaseScreen;
import app.battleship.Button;
import app.battleship.Label;
import app.battleship.InputField;
import app.battleship.ItemContainer;
import app.battleship.Draw;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class RegisterScreen extends Display
{
    private static RegisterScreen instance;
    private Label nickLabel;
    private InputField nickField;
    private Label passwordLabel;
    private InputField passwordField;
    private Label repeatLabel;
    private InputField repeatField;
    private Button registerButton;
    private ItemContainer form;

    static
    {
        Static.regClass(61);
        initStatics();
    }

    public RegisterScreen()
    {
        super();
        screenId = 10;
        // init UI items
        int sw = getWidth();
        int sh = getHeight();
        // ix is the left margin. It centers a 148-wide block when the screen is at least 150 wide,
        // otherwise it is the width beyond 128, otherwise 1. Widths of 176, 140 and 128 give 14,
        // 12 and 1.
        int ix = (sw >= 150) ? ((sw - 148) >> 1) : ((sw - 128) > 0) ? (sw - 128) : 1;

        form = new ItemContainer(sw, sh - 45, Game.canvas);

        nickLabel = new Label("Nick:", Game.font);
        nickLabel.setPosition(ix, 4);
        form.add(nickLabel);
        nickField = new InputField(90, 18, Game.editFont);
        nickField.setMaxLength(20);
        nickField.setPosition(ix + 45, 4);
        form.add(nickField);

        passwordLabel = new Label("M.kh\u1EA9u:", Game.font);
        passwordLabel.setPosition(ix, 29);
        form.add(passwordLabel);
        passwordField = new InputField(90, 18, Game.editFont);
        passwordField.setConstraints(TextField.PASSWORD);
        passwordField.setMaxLength(50);
        passwordField.setPosition(ix + 45, 29);
        form.add(passwordField);

        repeatLabel = new Label("Nh\u1EADp l\u1EA1i m\u1EADt kh\u1EA9u:", Game.font);
        repeatLabel.setPosition(ix, 54);
        form.add(repeatLabel);
        repeatField = new InputField(90, 18, Game.editFont);
        repeatField.setConstraints(TextField.PASSWORD);
        repeatField.setMaxLength(50);
        repeatField.setPosition(ix + 45, 74);
        form.add(repeatField);

        registerButton = new Button(90, 22);
        registerButton.setName("bt_register");
        registerButton.setText("\u0110\u0103ng k\u00FD");
        registerButton.setPosition(ix + 45, 104);
        form.add(registerButton);
        // layout form
        form.setContentHeight(126);
        // fy centers a 146-pixel block but is never less than 55, which leaves room for the logo
        // that paint draws ending at fy - 1. A screen height of 208 gives 31, so 55 is used, and
        // 320 gives 87.
        int fy = (sh - 146) >> 1;
        if (fy < 55)
        {
            fy = 55;
        }
        form.setPosition(0, fy);
        // The form runs from fy down to 20 pixels above the screen bottom, so a height of 320 with
        // fy 87 gives a form 213 high.
        form.setHeight(sh - 20 - fy);
        form.layout();
        // set container as content panel
        setContent(form);
    }

    public static RegisterScreen getInstance()
    {
        if (instance == null)
        {
            instance = new RegisterScreen();
        }
        return instance;
    }

    public static void resetInstance()
    {
        instance = null;
    }

    public final void paint(Graphics g)
    {
        int sw = getWidth();
        // draw frame elements
        drawBackground(g);
        // The bottom of the logo sits one pixel above the form, so the logo moves with the fy
        // chosen in the constructor.
        g.drawImage(Game.logoImage, sw >> 1, form.getY() - 1, Graphics.BOTTOM | Graphics.HCENTER);
        // draw items
        if (form != null)
        {
            form.paint(g);
        }
        // draw bottom bars
        drawStatusBar(g);
        drawPopups(g);
        // draw messages & overlay
        drawOverlay(g);
    }

    public final void handleKey(int key)
    {
        super.handleKey(key);
        if (!isBusy())
        {
            switch (key)
            {
                // After keys 0 and 1, the soft key captions are recomputed from the current
                // selection and the screen is repainted.
                case 0:
                case 1:
                    setupSoftKeys();
                    Game.refresh();
                    break;
            }
        }
    }

    protected final void onSelect()
    {
        BaseScreen si = form.getSelectedItem();
        if (si instanceof InputField)
        {
            Game.showDialog(new ConfirmDialog(this, (InputField) si, -1));
        }
        else if (si.getName().equals("bt_register"))
        {
            String nickname = nickField.getText();
            String password = passwordField.getText();
            String repeat = repeatField.getText();
            // Checks run in order and stop at the first failure: nickname format, a password of at
            // least 4 characters, a non-empty repeat, then an exact match. For example, password
            // abcd with an empty repeat gets the third message.
            if (!Draw.isValidNickname(nickname))
            {
                Game.showMessage(-1, "T\u00EAn \u0111\u0103ng nh\u1EADp kh\u00F4ng h\u1EE3p l\u1EC7, ph\u1EA3i c\u00F3 \u0111\u1ED9 d\u00E0i t\u1EEB 4 \u0111\u1EBFn 20 k\u00FD t\u1EF1, kh\u00F4ng ch\u1EE9a k\u00FD t\u1EF1 \u0111\u1EB7c bi\u1EC7t.", this);
            }
            else if (password.length() < 4)
            {
                Game.showMessage(-1, "Vui l\u00F2ng nh\u1EADp m\u1EADt kh\u1EA9u c\u00F3 \u00EDt nh\u1EA5t 4 k\u00FD t\u1EF1", this);
            }
            else if (repeat.length() == 0)
            {
                Game.showMessage(-1, "Vui l\u00F2ng nh\u1EADp l\u1EA1i m\u1EADt kh\u1EA9u", this);
            }
            else if (!password.equals(repeat))
            {
                Game.showMessage(-1, "M\u1EADt kh\u1EA9u nh\u1EADp l\u1EA1i kh\u00F4ng tr\u00F9ng", this);
            }
            else
            {
                // Credentials and loginType 2 are stored before navigating with code 1.
                Game.settings.userName = nickname;
                Game.settings.password = password;
                Game.settings.loginType = 2;
                Game.sendRequest(this, 1, true, null);
            }
        }
    }

    protected final void onLeftKey()
    {
        Factory s = Factory.getInstance();
        // The trimmed nickname is handed to Factory before that screen is shown.
        s.setNickname(nickField.getText().trim());
        Game.showScreen(s, 2);
    }

    protected final void onRightKey()
    {
        BaseScreen si = form.getSelectedItem();
        if (si instanceof InputField)
        {
            ((InputField) si).reset();
        }
    }

    public final void setupSoftKeys()
    {
        if (!isBusy())
        {
            BaseScreen si = form.getSelectedItem();
            // With no field selected, the middle key is hidden with -1 and the third key is the
            // select action. On a field, all three keys are enabled.
            if (!(si instanceof InputField))
            {
                setSoftKeys(1, -1, 1, "Tr\u1EDF v\u1EC1", "", "Ch\u1ECDn");
            }
            else
            {
                setSoftKeys(1, 1, 1, "Tr\u1EDF v\u1EC1", "Xóa", "portal.example");
            }
        }
        else
        {
            super.setupSoftKeys();
        }
    }

    public final void setNickname(String nickname)
    {
        nickField.setText(nickname);
    }

    public static void initStatics()
    {
    }

    public static void clears()
    {
        instance = null;
    }
}
