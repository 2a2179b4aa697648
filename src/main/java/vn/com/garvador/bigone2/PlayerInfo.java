package vn.com.garvador.bigone2;

import app.battleship.TextBox;

import javax.microedition.lcdui.Graphics;

/**
 * A player at a table: seat, money, the money won or lost in the last round, and the game's own
 * state of the player (battleship: the 100 cells of its board, x-major; Bầu cua: [0] 1 for the
 * dealer, [1..6] the bets on each symbol). flags 2: the player plays the round.
 */
public final class PlayerInfo
{
    public int id;
    public String name = "";
    public int side;
    public int money;
    public int score;
    public int flags;
    public byte[] board;
    /** The text floating over the seat. */
    public TextBox scoreText = new TextBox(80, 0, Graphics.HCENTER, Game.boldText);
}
