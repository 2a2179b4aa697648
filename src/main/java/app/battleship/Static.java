/*
 * Marks class ids 0 to 127 in a fixed static table; other ids throw.
 */
package app.battleship;

public final class Static {

    private static final boolean[] registered = new boolean[128];

    public static void regClass(int id) {
        registered[id] = true;
    }
}
