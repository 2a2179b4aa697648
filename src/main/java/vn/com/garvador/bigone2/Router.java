/*
 * Builds a menu of the games whose bit is set in Game.roomMask. Selecting one records it as
 * Game.currentGame before sending request 4 with its id. The right key shows the chat screen.
 * getBackTarget keeps one shared instance, built on the first call.
 */
package vn.com.garvador.bigone2;

import app.battleship.MenuList;

/**
 * The game list: the games of Game.roomMask; choosing one sends request 4 and the server opens
 * its main menu.
 */
public final class Router extends Display
{
    private static Router instance;
    private MenuList menu;

    public Router()
    {
        super();
        screenId = 4;
        menu = new MenuList(Game.boldText, getWidth() - 40, 5, Game.canvas);
        for (int id = 1; id <= 16; id++)
        {
            // Bit id - 1 stands for game id. For example, a mask of 5 (bits 0 and 2) lists games 1
            // and 3, and ids above 16 never appear.
            if ((Game.roomMask & (1 << (id - 1))) != 0)
            {
                menu.addItem(id, Codec.getGameName(id), false);
            }
        }
        menu.layout();
        menu.setSelectedIndex(0);
        setContent(menu);
        setTitle("Ch\u1ECDn game");
    }

    public static Router getBackTarget()
    {
        if (instance == null)
        {
            instance = new Router();
        }
        return instance;
    }

    public final void onSelect()
    {
        int id = menu.getSelectedId();
        // An id of 0 or less sends nothing and leaves currentGame as it was.
        if (id > 0)
        {
            Game.currentGame = id;
            Game.sendRequest(this, 4, true, new Object[] { new Integer(id) });
        }
    }

    public final void onLeftKey()
    {
        onSelect();
    }

    public final void onRightKey()
    {
        Game.showScreen(ChatScreen.getInstance(), 2);
    }

    public final void setupSoftKeys()
    {
        if (!isBusy())
        {
            setSoftKeys(1, 1, "Ch\u1ECDn", "Tr\u1EDF v\u1EC1");
        }
        else
        {
            super.setupSoftKeys();
        }
    }
}
