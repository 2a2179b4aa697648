package app.battleship;

/**
 * A cell of the board.
 */
public final class Cell {

    public int x, y;

    public Cell(BattleScreen screen, int x, int y) {
        this.x = x;
        this.y = y;
    }
}
