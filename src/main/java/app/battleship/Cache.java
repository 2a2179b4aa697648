/*
 * Drops the shared ImageCache, so the next getInstance() starts empty.
 */
package app.battleship;

public final class Cache {

    public static void clear() {
        ImageCache.instance = null;
    }
}
