package app.battleship;

/**
 * Ids of the inline inputs.
 */
public final class DialogIds {

    public static final int fileNameInput = 1;
}
