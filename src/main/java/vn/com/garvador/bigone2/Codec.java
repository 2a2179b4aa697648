package vn.com.garvador.bigone2;

import app.battleship.BattleScreen;
import app.battleship.InfoPanel;
import app.battleship.MemoryGameScreen;
import app.battleship.MenuList;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Base of the table-game screens, with the table of games: names, seats per table and which can
 * be played against the computer. The base shows the players around the table with their money,
 * the status text and the turn timer, offers the game menu and leaves the table; the game draws
 * its board and plays its moves through the hooks.
 */
public abstract class Codec extends Display
{
    private static final String[] NAMES = { "Caro", "C\u1EDD T\u01B0\u1EDBng", "C\u1EDD Vua", "TLMB", "TLMN",
            "Ph\u1ECFm", "3 C\u00E2y", "X\u00EC d\u00E1ch", "Li\u00EAng", "X\u00EC t\u1ED1", "Binh", "Ch\u1EAFn",
            "T\u1EA5n", "C\u1EDD c\u00E1 ng\u1EF1a", "T\u00E0u chi\u1EBFn", "B\u1EA7u cua" };
    private static int pendingGame = -1;
    private static int preparedGame = -1;

    /** Players at the table, of PlayerInfo. */
    public Vector players = new Vector();
    /** The server's move sequence, sent back with every move. */
    public int seq;
    /** 1 while a round runs. */
    public int state;
    public int mode;
    /** -1 when this client plays its own seat. */
    public int selectedId = -1;
    public int role;
    public int side;
    /** 0 on the own turn. */
    public int turn;
    public int pointValue;
    /** Milliseconds of a turn; timer counts down from it while timing. */
    public int timeLimit;
    public int initialTime;
    public int timer;
    public int secondsLeft;
    public boolean waiting;
    public boolean timing;
    public boolean started;
    public boolean seated;
    public boolean enabled;
    public boolean ready;
    public boolean portrait = true;
    public boolean hasShot;
    public String statusText = "";
    /** Table state on rejoin, [0] the phase. */
    public byte[] tableState;
    public byte[] shipData;
    /** The game's part of the round-end packet. */
    public byte[] sessionData;
    public MenuList menu;
    /** The dealer is not at the table: no bets. */
    public boolean missing;
    /** The round end shows the results in a message box, which holds the table until closed. */
    public boolean showResults = true;
    public int lastTick;
    public boolean boardReady;
    /** The board shows the bets on each of its cells. */
    public boolean showCounts = true;
    /** Index in players of the player of the last table event. */
    public int focusIndex = -1;
    private int scoreTime;
    private String bubbleText;
    private int bubbleId;
    private int bubbleTime;

    public Codec()
    {
        super();
        menu = new MenuList(Game.font, 5, Game.canvas);
        menu.addItem(1, "R\u1EDDi b\u00E0n", false);
        menu.layout();
        commands = menu;
    }

    public static String getGameName(int gameId)
    {
        if (gameId < 1 || gameId > NAMES.length)
        {
            return "";
        }
        return NAMES[gameId - 1];
    }

    public static boolean canPlay(int gameId)
    {
        return gameId == 15 || gameId == 16;
    }

    /**
     * The screen of the current game, or null for a game without one.
     */
    public static Codec getInstance()
    {
        if (Game.currentGame == 15)
        {
            return BattleScreen.getInstance();
        }
        if (Game.currentGame == 16)
        {
            return MemoryGameScreen.getInstance();
        }
        return null;
    }

    /**
     * The height above the soft keys.
     */
    public static int screenHeight()
    {
        return getHeight() - 20;
    }

    public static void prepare(int gameId)
    {
        preparedGame = gameId;
    }

    public static void reset()
    {
        preparedGame = -1;
    }

    public static void clear()
    {
        preparedGame = -1;
        pendingGame = -1;
    }

    public static void setPending(int gameId)
    {
        pendingGame = gameId;
    }

    // hooks of the game: new table, round start, rejoin, images, board, moves

    public abstract void resetGame();

    public abstract void startBattle();

    public abstract void restoreState();

    public abstract void loadImages();

    public abstract void paintBoard(Graphics g);

    public abstract void onMessage(int senderId, int action, byte[] data, int sequence);

    /**
     * Per-player state on rejoin.
     */
    public void loadState()
    {
        loadBase();
    }

    /**
     * Sends what the turn has when its time runs out.
     */
    public void sendSetup()
    {
    }

    protected void confirmAction()
    {
    }

    public void enterGame()
    {
    }

    public void resetSelection()
    {
    }

    /**
     * A player's data changed (PlayerInfo.flags and board are set); data is the game's part.
     */
    public void onPlayerUpdate(PlayerInfo player, byte[] data)
    {
        requestRedraw();
    }

    public void buildMenu()
    {
        setSoftKeys(1, -1, "Menu", "");
    }

    protected void resetBase()
    {
        players.removeAllElements();
        state = 0;
        mode = 0;
        selectedId = -1;
        turn = 1;
        waiting = false;
        timing = false;
        started = false;
        enabled = false;
        hasShot = false;
        missing = false;
        commandsOpen = false;
        statusText = "";
        bubbleText = null;
    }

    /**
     * A round starts: side 0 moves first and the turn timer runs from timeLimit.
     */
    protected void initBase()
    {
        state = 1;
        turn = side;
        started = true;
        enabled = true;
        waiting = false;
        timing = true;
        timer = timeLimit;
        secondsLeft = timeLimit / 1000;
    }

    protected void restoreBase()
    {
        started = state == 1;
        enabled = state == 1;
        timing = state == 1;
        waiting = false;
    }

    protected void loadBase()
    {
        secondsLeft = timer / 1000;
        requestRedraw();
    }

    /**
     * A table event: type 1 a player sat down (already added), type 2 the player left.
     */
    public void onTableEvent(int id, int type, byte[] data)
    {
        PlayerInfo player = findPlayer(id);
        if (type == 2 && player != null)
        {
            players.removeElement(player);
        }
        requestRedraw();
    }

    /**
     * The round ended: the money of each player is set; every player's result is shown.
     */
    public void endRound()
    {
        state = 0;
        timing = false;
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < players.size(); i++)
        {
            PlayerInfo player = (PlayerInfo) players.elementAt(i);
            text.append('\n').append(player.name).append(": ").append(player.score > 0 ? "+" : "").append(player.score).append('$');
            if (player.id == Game.user.id)
            {
                statusText = player.score < 0 ? "B\u1EA1n thua" : "B\u1EA1n th\u1EAFng";
            }
        }
        if (showResults)
        {
            Game.showMessage(-1, statusText + text, this);
        }
        requestRedraw();
    }

    public void selectPlayer(int id)
    {
        focusIndex = players.indexOf(findPlayer(id));
    }

    /**
     * The round is settled for the player: its bets are cleared.
     */
    public void clearBets(PlayerInfo player)
    {
        for (int i = 1; i < player.board.length; i++)
        {
            player.board[i] = 0;
        }
    }

    /**
     * The player's win or loss over its seat for three seconds.
     */
    public void onScore(PlayerInfo player, String text)
    {
        player.scoreText.setText(text);
        scoreTime = 3000;
        requestRedraw();
    }

    /**
     * The own player first, where the games read it.
     */
    public void refreshPlayers()
    {
        PlayerInfo own = findPlayer(Game.user.id);
        if (own != null)
        {
            players.removeElement(own);
            players.insertElementAt(own, 0);
        }
        requestRedraw();
    }

    public PlayerInfo findPlayer(int id)
    {
        for (int i = 0; i < players.size(); i++)
        {
            PlayerInfo player = (PlayerInfo) players.elementAt(i);
            if (player.id == id)
            {
                return player;
            }
        }
        return null;
    }

    /**
     * 0 for the player whose side is shown as the own one, 1 for the other side.
     */
    public int seatOf(int playerId)
    {
        return playerId == (selectedId == -1 ? Game.user.id : selectedId) ? 0 : 1;
    }

    /**
     * Where players[index] sits: x, y and 1 when its texts are right-aligned.
     */
    public int[] playerLayout(int index)
    {
        int seat = seatOf(((PlayerInfo) players.elementAt(index)).id);
        if (portrait)
        {
            return new int[] { seat == 0 ? 3 : getWidth() - 3, 20, seat };
        }
        return new int[] { 3, 22 + seat * 48, 0 };
    }

    /**
     * A short text beside the player's seat for two seconds.
     */
    public void showMessage(int playerId, String text)
    {
        bubbleId = playerId;
        bubbleText = text;
        bubbleTime = 2000;
        Game.refresh();
    }

    /**
     * The soft keys change with the game's state.
     */
    public void requestRedraw()
    {
        setupSoftKeys();
        Game.refresh();
    }

    public void setupSoftKeys()
    {
        if (isBusy())
        {
            super.setupSoftKeys();
        }
        else
        {
            buildMenu();
        }
    }

    /**
     * The fire key plays (confirmAction); the right soft key is the game's own choice (onSelect).
     */
    public void keyPressed(int keyCode, int gameAction)
    {
        if ((keyCode == -5 || gameAction == Canvas.FIRE) && !isBusy())
        {
            confirmAction();
            setupSoftKeys();
            Game.refresh();
            return;
        }
        super.keyPressed(keyCode, gameAction);
    }

    protected void onRightKey()
    {
        onSelect();
    }

    protected void runCommand(int id)
    {
        if (id == 1)
        {
            Game.sendRequest(this, 4, true, new Object[] { new Integer(Game.currentGame) });
        }
    }

    public void tick(long dt)
    {
        super.tick(dt);
        updateAnimation(dt);
    }

    /**
     * Counts the turn down; at zero the game sends what the turn has (sendSetup).
     */
    public void updateAnimation(long dt)
    {
        if (timing && state == 1)
        {
            timer -= dt;
            secondsLeft = timer > 0 ? (timer + 999) / 1000 : 0;
            if (timer <= 0)
            {
                timing = false;
                sendSetup();
            }
        }
        if (bubbleText != null && (bubbleTime -= dt) <= 0)
        {
            bubbleText = null;
        }
        if (scoreTime > 0 && (scoreTime -= dt) <= 0)
        {
            for (int i = 0; i < players.size(); i++)
            {
                ((PlayerInfo) players.elementAt(i)).scoreText.setText("");
            }
        }
    }

    public void paint(Graphics g)
    {
        drawBackground(g);
        if (!ready)
        {
            loadImages();
        }
        if (ready)
        {
            paintBoard(g);
            g.setClip(0, 0, getWidth(), getHeight());
        }
        if (portrait)
        {
            paintStatus(g, getWidth());
        }
        paintPlayers(g);
        drawStatusBar(g);
        drawMenu(g);
        drawPopups(g);
        drawOverlay(g);
    }

    /**
     * The side panel left of a board boardWidth wide, in the layout without the top bar.
     */
    public void fitBoardSide(Graphics g, int boardWidth)
    {
        int w = (getWidth() + InfoPanel.width + 4 - boardWidth >> 1) - 2;
        g.setColor(0x0b3a58);
        g.fillRect(0, 0, w, getHeight() - 20);
        paintStatus(g, w);
    }

    private void paintStatus(Graphics g, int w)
    {
        g.setColor(0x0b3a58);
        g.fillRect(0, 0, w, 18);
        Game.font.drawClipped(g, statusText, 3, 9, w - 30, Graphics.LEFT | Graphics.VCENTER);
        if (timing)
        {
            Game.boldText.drawString(g, secondsLeft + "", w - 3, 9, Graphics.RIGHT | Graphics.VCENTER);
        }
    }

    /**
     * Name and money of each player, and the player's short text.
     */
    protected void paintPlayers(Graphics g)
    {
        int maxWidth = portrait ? (getWidth() >> 1) - 6 : InfoPanel.width - 6;
        for (int i = 0; i < players.size(); i++)
        {
            PlayerInfo player = (PlayerInfo) players.elementAt(i);
            int[] at = playerLayout(i);
            int anchor = (at[2] != 0 ? Graphics.RIGHT : Graphics.LEFT) | Graphics.TOP;
            Game.boldText.drawClipped(g, player.name, at[0], at[1], maxWidth, anchor);
            Game.font.drawString(g, player.money + "$", at[0], at[1] + 14, anchor);
            player.scoreText.paint(g, at[0], at[1] + 30, anchor);
            if (bubbleText != null && player.id == bubbleId)
            {
                int w = Game.editFont.stringWidth(bubbleText) + 6;
                int x = at[2] != 0 ? at[0] - w : at[0];
                g.setColor(0xffffff);
                g.fillRect(x, at[1] + 30, w, Game.editFont.getHeight() + 2);
                Game.editFont.drawString(g, bubbleText, x + 3, at[1] + 31, Graphics.LEFT | Graphics.TOP);
            }
        }
    }
}
