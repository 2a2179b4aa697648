package vn.com.garvador.bigone2;

/**
 * Login and preferences of the player: name, password, login type (2 = registered here), user id,
 * chat and invite flags and the mask of games that may invite.
 */
public final class Account
{
    public String userName = "";
    public String password = "";
    public int loginType = 1;
    public int userId;
    public int flags;
    public int gameMask = -1;
}
