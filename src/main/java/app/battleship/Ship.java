package app.battleship;

/**
 * A ship of the fleet: its first cell and length code; it covers length + 2 cells, along y when
 * horizontal.
 */
public final class Ship {

    public int x, y;
    public boolean horizontal;
    public byte length;

    public Ship(BattleScreen screen) {
    }

    public Ship(BattleScreen screen, int x, int y, boolean horizontal, byte length) {
        this.x = x;
        this.y = y;
        this.horizontal = horizontal;
        this.length = length;
    }
}
