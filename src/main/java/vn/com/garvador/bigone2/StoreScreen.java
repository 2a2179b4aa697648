package vn.com.garvador.bigone2;

import app.battleship.ListView;

import java.util.Vector;

/**
 * Store opened from the profile: type 0 tops up money, 1 buys a gift for userId (-1 = for
 * oneself), 2 buys an avatar. In pick mode (setActive) the avatar is chosen for the own profile.
 * The items of the reply to 5 are rows with their picture, name and price; choosing one sends 61.
 */
public final class StoreScreen extends Display
{
    private static StoreScreen instance;
    private boolean active;
    private ListView list;
    private Vector items = new Vector();
    private Vector prices = new Vector();

    public StoreScreen()
    {
        list = new ListView(getWidth(), getHeight() - 40, app.battleship.Display.leftMargin + 2, Game.canvas);
        list.setPosition(0, 20);
        setContent(list);
    }

    public static StoreScreen getInstance()
    {
        if (instance == null)
        {
            instance = new StoreScreen();
        }
        return instance;
    }

    public final void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * A target means buying, so it also leaves pick mode.
     */
    public final void setTarget(int userId)
    {
        this.userId = userId;
        active = false;
    }

    public final void setType(int type)
    {
        subtype = type;
        if (type == 0)
        {
            setTitle("N\u1ea1p ti\u1ec1n");
        }
        else if (type == 1)
        {
            setTitle(userId == -1 ? "Mua qu\u00e0" : "T\u1eb7ng qu\u00e0");
        }
        else
        {
            setTitle(active ? "Ch\u1ecdn \u1ea3nh \u0111\u1ea1i di\u1ec7n" : "Mua \u1ea3nh \u0111\u1ea1i di\u1ec7n");
        }
    }

    public final void clearItems()
    {
        items.removeAllElements();
        prices.removeAllElements();
    }

    /**
     * Keeps only the items of the store's type.
     */
    public final void addItem(int type, int id, String name, int price)
    {
        if (type == subtype)
        {
            items.addElement(new Photo(id, name + " (" + price + "$)"));
            prices.addElement(new Integer(price));
        }
    }

    public final void onShow()
    {
        list.setItems(items);
        list.layout();
        super.onShow();
    }

    /**
     * 61: item, receiver (the own id for a picked avatar, -1 for oneself), type, listed price.
     */
    public final void onSelect()
    {
        int index = list.getSelectedIndex();
        if (index != -1)
        {
            Object[] params = new Object[4];
            params[0] = new Integer(((Photo) items.elementAt(index)).getId());
            params[1] = new Integer(active ? Game.user.id : userId);
            params[2] = new Byte((byte) subtype);
            params[3] = prices.elementAt(index);
            Game.sendRequest(this, 61, true, params);
        }
    }

    public final void onLeftKey()
    {
        onSelect();
    }

    /**
     * Back shows the screen the store was opened from; a profile is loaded again.
     */
    public final void onRightKey()
    {
        ProfileScreen profile = ProfileScreen.getInstance();
        boolean toProfile = returnScreen == profile;
        exitScreen();
        if (toProfile)
        {
            profile.restoreState(profile.saveState());
        }
    }

    public final void setupSoftKeys()
    {
        if (isBusy())
        {
            super.setupSoftKeys();
        }
        else if (items.size() > 0)
        {
            setSoftKeys(1, 1, active ? "Ch\u1ecdn" : "Mua", "Tr\u1edf v\u1ec1");
        }
        else
        {
            setSoftKeys(-1, 1, "", "Tr\u1edf v\u1ec1");
        }
    }
}
