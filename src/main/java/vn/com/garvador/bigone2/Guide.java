package vn.com.garvador.bigone2;

/**
 * Help text of a game, filled by the reply to request 46.
 */
public final class Guide extends Display
{
    private static Guide instance;

    public Guide()
    {
        super();
        screenId = 14;
        setTitle("H\u01B0\u1EDBng d\u1EABn");
    }

    public static Guide getInstance()
    {
        if (instance == null)
        {
            instance = new Guide();
        }
        return instance;
    }
}
