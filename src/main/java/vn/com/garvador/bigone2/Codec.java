package vn.com.garvador.bigone2;

/**
 * Base of the table-game screens, with the table of games: names, seats per table and which can
 * be played against the computer.
 */
public abstract class Codec extends Display
{
    private static final String[] NAMES = { "Caro", "C\u1EDD T\u01B0\u1EDBng", "C\u1EDD Vua", "TLMB", "TLMN",
            "Ph\u1ECFm", "3 C\u00E2y", "X\u00EC d\u00E1ch", "Li\u00EAng", "X\u00EC t\u1ED1", "Binh", "Ch\u1EAFn",
            "T\u1EA5n", "C\u1EDD c\u00E1 ng\u1EF1a", "T\u00E0u chi\u1EBFn", "B\u1EA7u cua" };
    private static int pendingGame = -1;
    private static int preparedGame = -1;

    public static String getGameName(int gameId)
    {
        if (gameId < 1 || gameId > NAMES.length)
        {
            return "";
        }
        return NAMES[gameId - 1];
    }

    public static boolean canPlay(int gameId)
    {
        return gameId == 15 || gameId == 16;
    }

    public static void prepare(int gameId)
    {
        preparedGame = gameId;
    }

    public static void reset()
    {
        preparedGame = -1;
    }

    public static void clear()
    {
        preparedGame = -1;
        pendingGame = -1;
    }

    public static void setPending(int gameId)
    {
        pendingGame = gameId;
    }
}
