package vn.com.garvador.bigone2;

/**
 * Row of the profile gifts tab: the gift picture and its sender. The message is shown on demand.
 */
public final class Gift extends Photo
{
    public String message;

    public Gift(int id, String sender, String message)
    {
        super(id, "T\u1eeb: " + sender);
        this.message = message;
    }
}
