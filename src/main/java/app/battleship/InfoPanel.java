package app.battleship;

/**
 * The side panel that the table screen draws beside the board when the board fits better there
 * than under a top bar.
 */
public final class InfoPanel {

    public static int width = 60;
}
