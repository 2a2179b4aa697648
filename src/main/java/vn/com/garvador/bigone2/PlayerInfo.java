package vn.com.garvador.bigone2;

/**
 * A player at a table: seat, money, the money won or lost in the last round, and the game's own
 * state of the player (battleship: the 100 cells of its board, x-major).
 */
public final class PlayerInfo
{
    public int id;
    public String name = "";
    public int side;
    public int money;
    public int score;
    public int flags;
    public byte[] cells;
}
