/*
 * Builds the lazily created settings screen with two tabs. The first holds five checkboxes and a
 * clear-data button. The second holds 16 checkboxes, one per game, that mirror bits 0 to 15 of
 * Game.settings.gameMask. onShow reloads every control from Game state and marks the screen
 * unchanged, and select or the left key on a checkbox marks it changed. The right key writes the
 * controls back, persists them and sends request 32 only when something changed, and then exits in
 * either case. The clear button erases records, the profile and Cache at once.
 */
package vn.com.garvador.bigone2;

import app.battleship.Static;
import app.battleship.Cache;
import app.battleship.TextBox;
import app.battleship.BaseScreen;
import app.battleship.Button;
import app.battleship.CheckBox;
import app.battleship.ItemContainer;
import app.battleship.TabPanel;

import javax.microedition.lcdui.Graphics;

public final class SettingsScreen extends Display
{
    private static SettingsScreen instance;
    private ItemContainer settingsForm;
    private CheckBox soundToggle;
    private CheckBox chatToggle;
    private CheckBox chatLockToggle;
    private CheckBox refuseInviteToggle;
    private CheckBox qwertyToggle;
    private Button clearButton;
    private ItemContainer inviteForm;
    private TextBox inviteInfoLabel;
    private CheckBox[] inviteToggles;
    private TabPanel tabs;
    private boolean unchanged;

    static
    {
        Static.regClass(63);
        initStatics();
    }

    public SettingsScreen()
    {
        super();
        screenId = 18;
        // init UI items
        int sw = getWidth();
        int sh = getHeight();
        tabs = new TabPanel(sw, sh - 20, Game.canvas);
        // settings options
        settingsForm = new ItemContainer(getWidth(), getHeight() - 42, Game.canvas);
        settingsForm.setPosition(0, 22);
        soundToggle = new CheckBox("B\u1EADt \u00E2m thanh", Game.soundEnabled);
        soundToggle.setPosition(2, 2);
        settingsForm.add(soundToggle);
        // Bit 0 is stored inverted: the box is checked when the bit is clear, and onRightKey
        // clears the bit when the box is checked.
        chatToggle = new CheckBox("Chat trong ph\u00F2ng", (Game.settings.flags & 1) == 0);
        chatToggle.setPosition(2, 27);
        settingsForm.add(chatToggle);
        // Bits 3 (8) and 4 (0x10) are stored directly, so a checked box means the bit is set.
        chatLockToggle = new CheckBox("C\u1EA5m chat", (Game.settings.flags & 8) == 8);
        chatLockToggle.setPosition(2, 52);
        settingsForm.add(chatLockToggle);
        refuseInviteToggle = new CheckBox("T\u1EEB ch\u1ED1i m\u1EDDi ch\u01A1i", (Game.settings.flags & 0x10) == 16);
        refuseInviteToggle.setPosition(2, 77);
        settingsForm.add(refuseInviteToggle);
        qwertyToggle = new CheckBox("B\u00E0n ph\u00EDm qwerty", Game.qwertyEnabled);
        qwertyToggle.setPosition(2, 102);
        settingsForm.add(qwertyToggle);
        clearButton = new Button(90, 22);
        clearButton.setName("bt_clr");
        clearButton.setText("X\u00F3a d\u1EEF li\u1EC7u");
        clearButton.setPosition(4, 127);
        settingsForm.add(clearButton);
        settingsForm.layout();
        // A content height of 149 is the top of the button at 127 plus its height of 22.
        settingsForm.setContentHeight(127 + 22);
        tabs.addTab("C\u1EA5u h\u00ECnh", settingsForm);
        // invite options
        inviteInfoLabel = new TextBox(sw, 0, 20, Game.font);
        inviteInfoLabel.setText("H\u1EC7 th\u1ED1ng s\u1EBD ch\u1EC9 g\u1EEDi l\u1EDDi m\u1EDDi ch\u01A1i nh\u1EEFng tr\u00F2 ch\u01A1i sau:");
        inviteInfoLabel.setPosition(2, 2);

        inviteForm = new ItemContainer(getWidth(), getHeight() - 42, Game.canvas);
        inviteForm.setPosition(0, 22);
        inviteForm.add(inviteInfoLabel);

        inviteToggles = new CheckBox[16];
        // Checkboxes are placed 20 pixels apart below the wrapped info text, so the 16 of them
        // need 320 pixels, which setContentHeight adds to my.
        int my = inviteInfoLabel.getHeight() + 2;
        for (int i = 0; i < 16; i++)
        {
            // Checkbox i stands for game number i + 1 and for bit i, so game 1 is bit 0 and game
            // 16 is bit 15.
            inviteToggles[i] = new CheckBox(Codec.getGameName(i + 1), (Game.settings.gameMask & (1 << i)) > 0);
            inviteToggles[i].setPosition(2, my + i * 20);
            inviteForm.add(inviteToggles[i]);
        }
        inviteForm.setContentHeight(my + 320);
        tabs.addTab("T\u00F4i ch\u01A1i", inviteForm);

        unchanged = true;
        // set container as content panel
        setContent(tabs);
    }

    public static SettingsScreen getInstance()
    {
        if (instance == null)
        {
            instance = new SettingsScreen();
        }
        return instance;
    }

    public static void resetInstance()
    {
        instance = null;
    }

    public final void onShow()
    {
        // Reloading from Game state discards any toggles left from an earlier visit that was not
        // saved.
        soundToggle.setChecked(Game.soundEnabled);
        chatToggle.setChecked((Game.settings.flags & 1) == 0);
        chatLockToggle.setChecked((Game.settings.flags & 8) == 8);
        refuseInviteToggle.setChecked((Game.settings.flags & 0x10) == 16);
        qwertyToggle.setChecked(Game.qwertyEnabled);
        for (int i = 0; i < 16; i++)
        {
            inviteToggles[i].setChecked((Game.settings.gameMask & (1 << i)) > 0);
        }
        // The settings cursor starts at 0, its first checkbox. The invite cursor starts at 1, the
        // first checkbox after the info text, which was added at index 0.
        settingsForm.setCursor(0);
        inviteForm.setCursor(1);
        unchanged = true;
        super.onShow();
    }

    public final void paint(Graphics g)
    {
        // draw frame elements
        drawBackground(g);
        tabs.paint(g);
        drawStatusBar(g);
        drawPopups(g);
        // draw messages & overlay
        drawOverlay(g);
    }

    public final void onSelect()
    {
        ItemContainer form = (ItemContainer) tabs.getCurrentTab();
        BaseScreen si = form.getSelectedItem();
        if (si instanceof CheckBox)
        {
            // Here a checkbox selection only marks the screen changed, without calling toggle as
            // onLeftKey does.
            unchanged = false;
        }
        else
        {
            if (si.getName().equals("bt_clr"))
            {
                // Clearing runs at once, with no confirmation step, and does not depend on
                // unchanged.
                Game.clearRecords();
                Game.resetProfile();
                Cache.clear();
                Game.showMessage(-1, "D\u1EEF li\u1EC7u trong m\u00E1y \u0111\u00E3 \u0111\u01B0\u1EE3c x\u00F3a", this);
            }
        }
    }

    public final void onLeftKey()
    {
        ItemContainer form = (ItemContainer) tabs.getCurrentTab();
        BaseScreen si = form.getSelectedItem();
        if (si instanceof CheckBox)
        {
            ((CheckBox) si).toggle();
            unchanged = false;
            Game.refresh();
        }
        else
        {
            if (si.getName().equals("bt_clr"))
            {
                Game.clearRecords();
                Game.resetProfile();
                Cache.clear();
                Game.showMessage(-1, "D\u1EEF li\u1EC7u trong m\u00E1y \u0111\u00E3 \u0111\u01B0\u1EE3c x\u00F3a", this);
            }
        }
    }

    public final void onRightKey()
    {
        if (!unchanged)
        {
            // The assignment stores the checkbox state into Game.soundEnabled, and that value
            // decides whether music starts or stops.
            if ((Game.soundEnabled = soundToggle.isChecked()) == true)
            {
                Game.startMusic();
            }
            else
            {
                Game.stopMusic();
            }
            // Bat chat
            if (chatToggle.isChecked())
            {
                Game.settings.flags &= ~1;
            }
            else
            {
                Game.settings.flags |= 1;
            }
            // Ban phim qwerty
            Game.qwertyEnabled = qwertyToggle.isChecked();
            // game mask
            Game.settings.gameMask = -1;
            for (int i = 0; i < 16; i++)
            {
                if (inviteToggles[i].isChecked())
                {
                    Game.settings.gameMask |= (1 << i);
                }
                else
                {
                    Game.settings.gameMask &= ~(1 << i);
                }
            }
            if (chatLockToggle.isChecked())
            {
                Game.settings.flags |= 8;
            }
            else
            {
                Game.settings.flags &= ~8;
            }
            if (refuseInviteToggle.isChecked())
            {
                Game.settings.flags |= 0x10;
            }
            else
            {
                Game.settings.flags &= ~0x10;
            }
            // Settings are persisted before request 32 reports chat, the game mask, chat lock and
            // refuse-invite, in that order.
            Game.persistSettings();
            // notify config changes
            Game.sendRequest(this, 32, true, new Object[]
                    {
                            new Boolean(chatToggle.isChecked()), new Integer(Game.settings.gameMask), new Boolean(chatLockToggle.isChecked()), new Boolean(refuseInviteToggle.isChecked())
                    });
        }
        // exitScreen runs whether or not anything changed.
        exitScreen();
    }

    public final void handleKey(int key)
    {
        super.handleKey(key);
        if (!isBusy())
        {
            switch (key)
            {
                // After keys 0 and 1, the soft key captions are recomputed from the selection on
                // the active tab and the screen is repainted.
                case 0:
                case 1:
                    setupSoftKeys();
                    Game.refresh();
                    break;
            }
        }
    }

    public final void setupSoftKeys()
    {
        if (!isBusy())
        {
            // Captions follow the selection of the active tab's form.
            BaseScreen si = ((ItemContainer) tabs.getCurrentTab()).getSelectedItem();
            // A checkbox gets a left action and back. Any item other than a Button hides the left
            // key with -1 and returns early. A Button gets the select caption on the left.
            if (si instanceof CheckBox)
            {
                setSoftKeys(1, 1, "portal.example", "Tr\u1EDF v\u1EC1");
            }
            else
            {
                if (!(si instanceof Button))
                {
                    setSoftKeys(-1, 1, "", "Tr\u1EDF v\u1EC1");
                    return;
                }
                setSoftKeys(1, 1, "Ch\u1ECDn", "Tr\u1EDF v\u1EC1");
            }
        }
        else
        {
            super.setupSoftKeys();
        }
    }

    public static void initStatics()
    {
    }

    public static void clears()
    {
        instance = null;
    }
}
