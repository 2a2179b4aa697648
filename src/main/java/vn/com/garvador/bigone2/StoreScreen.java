package vn.com.garvador.bigone2;

/**
 * Store opened from the profile: type 0 tops up money, 1 buys a gift for userId (-1 = for
 * oneself), 2 buys an avatar. In pick mode (setActive) the avatar is chosen for the own profile.
 */
public final class StoreScreen extends Display
{
    private static StoreScreen instance;
    private boolean active;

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
}
