package vn.com.garvador.bigone2;

/**
 * How far the current game is loaded, in percent, as Display.onLoadProgress hands it on.
 */
public final class GameLoader
{
    int state;

    public int getState()
    {
        return state;
    }

    /**
     * The current game is loaded: its table screen takes its images.
     */
    public static void load(int progress)
    {
        Codec screen = Codec.getInstance();
        if (screen != null)
        {
            screen.loadImages();
        }
    }
}
