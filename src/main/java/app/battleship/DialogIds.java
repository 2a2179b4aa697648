/*
 * Four distinct constants numbered 1 to 4, so no two inputs share an id.
 */
package app.battleship;

/**
 * Ids of the inline inputs.
 */
public final class DialogIds {

    public static final int fileNameInput = 1;

    public static final int filterInput = 2;

    public static final int queryInput = 3;

    public static final int pageInput = 4;
}
