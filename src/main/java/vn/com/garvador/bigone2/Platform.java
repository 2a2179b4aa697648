package vn.com.garvador.bigone2;

/**
 * Invites a player (-1 = anyone) to a table of the current game.
 */
public final class Platform
{
    public static void invite(int userId)
    {
        Game.sendRequest(Game.currentScreen, 7, true, new Object[] { new Integer(userId), new Integer(-1),
                new Integer(Game.currentGame), new Integer(0) });
    }
}
