package vn.com.garvador.bigone2;

/**
 * The logged-in user as the server reports it.
 */
public final class UserInfo
{
    public int id;
    public int flags;
    public boolean registered;
    public String nickname = "";
    public String phone = "";
    public int balance;
    public int roomId;
    public int roomGroup;
}
