/*
 * Builds the lazily created main menu, a MenuList of six entries with ids 1 to 6, which onSelect
 * maps to server requests or the invite call. The left soft key runs the same selection, and the
 * right key returns to Router.getBackTarget(). getInstance creates the single instance on first
 * use, and resetInstance and clears both drop it so that the next call rebuilds the menu.
 */
package vn.com.garvador.bigone2;

import app.battleship.Static;
import app.battleship.MenuList;

import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen extends Display
{
    private static MainMenuScreen instance;
    private MenuList menu;

    static
    {
        Static.regClass(64);
        initStatics();
    }

    public MainMenuScreen()
    {
        super();
        screenId = 7;
        // init UI items
        menu = new MenuList(Game.boldText, 121, 5, Game.canvas);
        menu.addItem(1, "V\u00E0o ph\u00F2ng", Game.menuIcons, 0, 6, false);
        menu.addItem(2, "T\u1EF1 t\u00ECm b\u00E0n", Game.menuIcons, 1, 6, false);
        menu.addItem(3, "M\u1EDDi ng\u1EABu nhi\u00EAn", Game.menuIcons, 2, 6, false);
        menu.addItem(4, "Ch\u01A1i v\u1EDBi m\u00E1y", Game.menuIcons, 3, 6, false);
        menu.addItem(5, "D.s\u00E1ch cao th\u1EE7", Game.menuIcons, 4, 6, false);
        menu.addItem(6, "H\u01B0\u1EDBng d\u1EABn", Game.menuIcons, 5, 6, false);

        // layout must follow all six addItem calls. Selection then starts on index 0, which is the
        // entry with id 1 given the order of the adds.
        menu.layout();
        menu.setSelectedIndex(0);
        // set container as content panel
        setContent(menu);
    }

    public static MainMenuScreen getInstance()
    {
        if (instance == null)
        {
            instance = new MainMenuScreen();
        }
        return instance;
    }

    public static void resetInstance()
    {
        instance = null;
    }

    public final void onShow()
    {
        // Item 4 is re-enabled or disabled on every show from Codec.canPlay for the current game.
        // onSelect checks canPlay again before navigating.
        menu.setItemEnabled(4, Codec.canPlay(Game.currentGame));
        // Layout is recomputed after each change to the enabled state and before the base show
        // handling runs.
        menu.layout();
        super.onShow();
    }

    public final void paint(Graphics g)
    {
        // draw frame elements
        drawBackground(g);
        menu.paint(g);
        // draw bottom bars
        drawStatusBar(g);
        drawMenu(g);
        drawPopups(g);
        // draw dialog & overlay
        drawOverlay(g);
    }

    public final void onSelect()
    {
        SearchQuery sq = null;
        switch (menu.getSelectedId())
        {
            // Every navigating case passes the current game as an argument. Case 3 invites any
            // player through Platform.invite instead of navigating.
            case 1:
                // vao phong
                Game.sendRequest(this, 2, true, new Object[]
                        {
                                new Integer(Game.currentGame)
                        });
                break;
            case 2:
                // tim ban
                Game.sendRequest(this, 10, false, new Object[]
                        {
                                new Integer(Game.currentGame), new Integer(-1)
                        });
                break;
            case 3:
                // moi random
                Platform.invite(-1);
                break;
            case 4:
                // choi voi may
                if (Codec.canPlay(Game.currentGame))
                {
                    Game.sendRequest(this, 36, true, new Object[]
                            {new Integer(Game.currentGame)});
                }
                break;
            case 5:
                // The shared SearchQuery is reset to offset 0 with onlineOnly false, which matches
                // the Integer 0 and Boolean false sent with request 45. It is also told to return
                // to this menu.
                sq = SearchQuery.getInstance();
                sq.offset = 0;
                sq.onlineOnly = false;
                sq.setReturnScreen(this);
                Game.sendRequest(this, 45, true, new Object[]
                        {new Integer(0), new Boolean(false), new Integer(Game.currentGame)});
                break;
            case 6:
                // Huong dan
                Guide.getInstance().setReturnScreen(this);
                Game.sendRequest(this, 46, true, new Object[]
                        { new Integer(Game.currentGame) });
                break;
        }
    }

    protected final void onLeftKey()
    {
        onSelect();
    }

    protected final void onRightKey()
    {
        // The right key goes to whatever Router.getBackTarget() returns, passing 2 as the second
        // argument, the same value RegisterScreen passes when it shows Factory.
        Game.showScreen(Router.getBackTarget(), 2);
    }

    public final void setupSoftKeys()
    {
        // While the screen is busy, the base class decides the soft keys. Otherwise both keys are
        // enabled with this screen's own captions.
        if (!isBusy())
        {
            setSoftKeys(1, 1, "Ch\u1ECDn", "Tr\u1EDF v\u1EC1");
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
