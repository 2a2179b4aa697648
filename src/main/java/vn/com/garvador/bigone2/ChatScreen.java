/*
 * The single shared home screen, with a five-entry menu. onSelect maps the selected id to an
 * action: the screen from Router.getBackTarget for games, requests 18 and 132 to the server for
 * the own profile and messages, and the search or feedback screen. The left soft key runs the same
 * selection and the right soft key exits the game. selectTab sets subtype, clears the back history
 * when needsReload is set, and shows this screen. Soft key labels are set only while not busy.
 */
package vn.com.garvador.bigone2;

import app.battleship.MenuList;

/**
 * Home after login: the game list, the own profile, the messages, the player search and the
 * feedback. needsReload is set once a paged list was opened; the next selectTab then drops the
 * back history those pages left.
 */
public final class ChatScreen extends Display
{
    private static ChatScreen instance;
    private MenuList menu;
    public boolean needsReload;

    public ChatScreen()
    {
        super();
        screenId = 3;
        menu = new MenuList(Game.boldText, getWidth() - 40, 5, Game.canvas);
        menu.addItem(1, "Ch\u01A1i game", Game.menuIcons, 0, 6, false);
        menu.addItem(2, "Trang c\u00E1 nh\u00E2n", Game.menuIcons, 4, 6, false);
        menu.addItem(3, "Tin nh\u1EAFn", Game.menuIcons, 1, 6, false);
        menu.addItem(4, "T\u00ECm ki\u1EBFm", Game.menuIcons, 1, 6, false);
        menu.addItem(5, "G\u00F3p \u00FD", Game.menuIcons, 5, 6, false);
        menu.layout();
        menu.setSelectedIndex(0);
        setContent(menu);
        setTitle("Trang ch\u1EE7");
    }

    public static ChatScreen getInstance()
    {
        if (instance == null)
        {
            instance = new ChatScreen();
        }
        return instance;
    }

    public final void onSelect()
    {
        switch (menu.getSelectedId())
        {
            case 1:
                Game.showScreen(Router.getBackTarget(), 1);
                break;
            case 2:
                // The profile request carries the logged-in user's id, so it asks for the own
                // profile.
                Game.sendRequest(this, 18, true, new Object[] { new Integer(Game.user.id) });
                break;
            case 3:
                // The message list request is sent with zero numbers and an empty string as its
                // arguments.
                Game.sendRequest(this, 132, true, new Object[] { new Integer(0), new Integer(0), new Byte((byte) 0), "" });
                break;
            case 4:
                Game.showScreen(PlayerSearchScreen.getInstance(), 1);
                break;
            case 5:
                Game.showScreen(FeedbackScreen.getInstance(), 0);
                break;
        }
    }

    public final void selectTab(int tab)
    {
        subtype = tab;
        if (needsReload)
        {
            // Clearing history here is what drops the back steps left by paged lists. The flag is
            // reset so later tab changes keep their history.
            history.removeAllElements();
            needsReload = false;
        }
        Game.showScreen(this, 2);
    }

    public final void onLeftKey()
    {
        onSelect();
    }

    public final void onRightKey()
    {
        Game.exitGame();
    }

    public final void setupSoftKeys()
    {
        if (!isBusy())
        {
            setSoftKeys(1, 1, "Ch\u1ECDn", "Tho\u00E1t");
        }
        else
        {
            // While busy, the base class decides the soft keys.
            super.setupSoftKeys();
        }
    }
}
