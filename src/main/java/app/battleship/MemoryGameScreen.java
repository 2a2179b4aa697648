/*
 * Runs a betting round on a board of six symbols in two rows of three, with up to six seats drawn
 * along the top and bottom edges of the screen. In phase 1 the local player moves a cursor with
 * keys or taps a cell, and confirmAction sends that cell index (0–5) as a move. Incoming type-1
 * messages add the bet to the bettor's board array and to the dealer's, where index 0 is a flag
 * and indices 1–6 hold per-cell counts. A type-2 message carries three result faces and starts
 * phase 2, in which updateAnimation shuffles the unrevealed faces and reveals one every 1500 ms.
 * endRound settles at once, or, if it arrives while the faces are being revealed, defers
 * settleRound until the last reveal.
 */
package app.battleship;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone2.Codec;
import vn.com.garvador.bigone2.Game;
import vn.com.garvador.bigone2.PlayerInfo;

public final class MemoryGameScreen extends Codec
{
    /**
     * Single shared screen, created lazily by getInstance and dropped by clears or
     * releaseInstance.
     */
    private static MemoryGameScreen instance = null;

    private int phase; // 0 idle, 1 choosing, 2 revealing, 3 revealed
    private int cursorX;
    private int cursorY;
    /**
     * Result faces received in the type-2 message; each is copied into shownFaces as it is
     * revealed.
     */
    private int[] diceFaces = new int[3];
    /**
     * Faces actually drawn and highlighted: positions below revealCount hold results, the rest
     * hold random values 0–5 that the shuffle replaces.
     */
    private int[] shownFaces = new int[3];
    /**
     * Player id whose seat shows the marker image instead of bets; the local player cannot bet
     * while it equals Game.user.id.
     */
    private int dealerId;
    private Image digitImage;
    private Image boardImage;
    private Image symbolImage;
    /**
     * Milliseconds left before the next face is revealed; updateAnimation counts it down.
     */
    private int revealTime;
    /**
     * Milliseconds since the last shuffle of the unrevealed faces.
     */
    private int shuffleTime;
    /**
     * Number of reveal steps taken, 0 to 4: steps 1–3 each reveal a face, and step 4 only ends the
     * animation.
     */
    private int revealCount;
    /**
     * Set when endRound arrives during phase 2, so settlement waits for the animation to finish.
     */
    private boolean settlePending;
    private boolean revealDone;

    public static void initStatics()
    {
    }

    public static void clears()
    {
        instance = null;
    }

    static 
    {
        // Runs once when the class loads, before initStatics.
        Static.regClass(1);
        initStatics();
    }

    public MemoryGameScreen()
    {
        showResults = false;
        timeLimit = 20000;
        lastTick = 0;
    }

    public final void enterGame()
    {
        super.enterGame();
        // Menu items 5, 6 and 7 are switched off each time the game is entered.
        menu.setItemEnabled(5, false);
        menu.setItemEnabled(6, false);
        menu.setItemEnabled(7, false);
    }

    public final void updateAnimation(long dt)
    {
        if (phase == 2)
        {
            // Until the countdown runs out, only the faces from revealCount onward are reshuffled,
            // at most once every 100 ms.
            if (revealTime > 0)
            {
                revealTime -= dt;
                shuffleTime += dt;
                // shuffle the faces that are not revealed yet
                if (shuffleTime > 100 && revealCount < 3)
                {
                    shuffleTime = 0;
                    Random rand = new Random();
                    for(int i=revealCount;i<3;i++)
                    	shownFaces[i]=Math.abs(rand.nextInt()%6);
                   
                    Game.refresh();
                }
            }
            else if (!revealDone && enabled)
            {
                // reveal the next result face
                revealCount++;
                // revealCount goes 1, 2, 3, writing one result face at each step; a fourth step
                // comes 1500 ms after the third face and writes nothing.
                if (revealCount <= 3)
                	shownFaces[revealCount-1] = diceFaces[revealCount-1];
                if (revealCount < 4)
                {
                    revealTime = 1500;
                }
                else
                {
                	// Once done, either the deferred settlement runs now or the screen stays in
                	// phase 3 showing the result.
                	revealDone = true;
                    if (settlePending)
                    {
                    	settlePending = false;
                        settleRound();
                    }
                    else
                    {
                        phase = 3;
                    }
                }

                Game.refresh();
            }
        }
        super.updateAnimation(dt);
    }

    public final void resetGame()
    {
        // Returns to idle with the cursor on cell 0 and random faces, so phase 2 draws random
        // values until the results arrive.
        super.resetBase();
        phase = 0;
        boardReady = true;
        cursorX = 0;
        cursorY = 0;
        
        Random rand = new Random();
        for(int i=0;i<3;i++)
        	shownFaces[i]=Math.abs(rand.nextInt()%6);
        
        settlePending = false;
        revealCount = 0;
        revealDone = false;
    }

    public static MemoryGameScreen getInstance()
    {
        if (instance == null)
            instance = new MemoryGameScreen();
        return instance;
    }

    public static void releaseInstance()
    {
        if (instance != null)
        {
            // Image references are dropped so that loadImages, which loads only images still null,
            // loads them again for a new instance.
            instance.boardImage = null;
            instance.symbolImage = null;
            instance.digitImage = null;
        }
        instance = null;
    }

    public final void handleKey(int action)
    {
        super.handleKey(action);
        // Movement is ignored while the base class reports busy or a selection is open.
        if (isBusy() || super.selectedId != -1)
        {
            return;
        }
        switch (action)
        {
        default:
            break;

        case 0: // up
            if (enabled)
            {
                cursorY--;
                // The cursor wraps within 2 rows and 3 columns, matching the cell index
                // cursorY*3+cursorX used by confirmAction and drawBoard.
                if (cursorY < 0)
                    cursorY = 1;
                Game.refresh();
            }
            break;

        case 1: // down
            if (enabled)
            {
                cursorY++;
                if (cursorY == 2)
                    cursorY = 0;
                Game.refresh();
            }
            break;

        case 2: // left
            if (enabled)
            {
                cursorX--;
                if (cursorX < 0)
                    cursorX = 2;
                Game.refresh();
            }
            break;

        case 3: // right
            if (enabled)
            {
                cursorX++;
                if (cursorX == 3)
                    cursorX = 0;
                Game.refresh();
            }
            break;
        }
    }

    public final void onPointerPressed(int x, int y)
    {
        // boardImage is only read after ready confirms loadImages succeeded.
        if (!ready)
        	return;
        if (!isBusy())
        {
            int sw = getWidth();
            int sh = screenHeight();
            // Uses the same geometry as drawBoard: cells of width cell with 4-pixel gaps, the grid
            // centred horizontally and shifted 9 pixels below the vertical centre. Example:
            // sw=240, cell=40 gives left=(240-120-8)/2=56 and step=44, so a tap at x=150 gives
            // column (150-56)/44=2.
            int cell = boardImage.getWidth() / 6;
            int left = (sw - cell * 3 - 8) / 2;
            int top = (sh - cell * 2 - 4) / 2 + 9;
            int step = cell + 4;
            // Integer division truncates toward zero, so a point up to step-1 pixels left of or
            // above the grid still gives index 0; the range check does not reject it, and
            // Draw.contains is passed that cell's own square.
            int xx = (x - left) / step;
            int yy = (y - top) / step;
            if (xx >= 0 && xx < 3 && yy >= 0 && yy < 2)
            {
            	int x1 = left + xx * step;
                int y1 = top + yy * step;
                if (Draw.contains(x, y, x1, y1, step, step))
                {
                	cursorX = xx;
                	cursorY = yy;
                    // A tap on a cell moves the cursor there and places the bet in one step.
                    confirmAction();
                }
            }
        }
        super.onPointerPressed(x, y);
    }

    public final void endRound()
    {
        // The dealer id is refreshed from the session data before settling.
        if (sessionData != null)
            dealerId = Draw.readId(sessionData);
        // During the reveal, settlement is deferred to updateAnimation so scores do not appear
        // before the faces are shown.
        if (phase == 2)
        {
            // settle once the reveal animation has finished
        	settlePending = true;
            return;
        }
        else
        {
            settleRound();
            return;
        }
    }

    private void settleRound()
    {
        int playerCount = players.size();
        for (int i = 0; i < playerCount; i++)
        {
            PlayerInfo player; 
           	// Only players holding a board array are settled; each gets its bets cleared and a
           	// score label. Example: score 15 gives "+15$", -10 gives "-10$", 0 gives "+0$".
           	if ((player = (PlayerInfo) players.elementAt(i)).board != null && player.board.length > 0)
            {
            	 clearBets(player);
                 onScore(player, player.score >= 0 ? ("+"+player.score+"$") : (player.score+"$"));
            }
        }

        // The board is marked ready again before the base class ends the round.
        boardReady = true;
        super.endRound();
    }

    public final void paintMarkers(Graphics g)
    {
        int nump = players.size();
        for (int i = 0; i < nump; i++)
        {
            int at[] = playerLayout(i);
            PlayerInfo pi = (PlayerInfo) players.elementAt(i);
            // Seats whose layout entry at[2] is nonzero are anchored TOP|RIGHT (24) two pixels
            // left of the layout point; the others are anchored TOP|LEFT (20) two pixels to its
            // right.
            int x = at[2] != 0 ? at[0] - 2 : at[0] + 2;
            int anchor = at[2] != 0 ? 24 : 20;
            int y = at[1];
            if (pi.id == dealerId)
                g.drawImage(Game.markerImage, x, y, anchor);
        }

    }

    public final void paintBoard(Graphics g)
    {
    	g.setClip(0, 0, getWidth(), screenHeight());
		int sw = getWidth();
		int sh = screenHeight();
		int nump = players.size();
		// Width of one symbol frame, the symbol image holding six frames side by side.
		int distx = symbolImage.getWidth() / 6;
		for(int ai=0;ai<nump;++ai)
		{
			PlayerInfo pi = (PlayerInfo) players.elementAt(ai);
			// A board needs 7 entries, flag plus six cell counts, before bets are read from it.
			boolean hasBoard = (pi.board!=null&&pi.board.length>=7);
			int bets = 0;
			if(hasBoard)
			{
				for(int i=0;i<6;++i)
					bets+=pi.board[i+1];
			}
			// Stake shown under a seat: pointValue times the total of the six cell counts.
			int cash = pointValue*bets;
			// Sides 1–3 sit along the bottom edge (left, centre, right) and sides 4–6 along the
			// top. Each draws its name, then either the marker for the dealer or one symbol per
			// cell with a bet plus the stake.
			if(pi.side==1)
			{
				Game.fontDrawer.drawClipped(g, pi.name, 1, sh-16, (sw-10)/3, 20);
				if(hasBoard)
				{
					if(pi.id==dealerId)
						g.drawImage(Game.markerImage, 1, sh-28, 20);
					else
					{
						int shown = 0;
						for(int i=0;i<6;++i)
						{
							if(pi.board[i+1]>0)
							{
								Draw.drawFrame(g, 1+shown*(distx+1), sh-26, 20, symbolImage, i, 6);
								++shown;
							}
						}
						Game.fontDrawer.drawString(g, cash+"$", 1, sh-42, 20);
					}
				}
			}
			else if(pi.side==2)
			{
				Game.fontDrawer.drawClipped(g, pi.name, (sw>>1), sh-16, (sw-10)/3, 17);
				if(hasBoard)
				{
					int count = 0;
					for(int i2=0;i2<6;++i2)
						if(pi.board[i2+1]>0)
							++count;
					// The symbols are centred as a group. Example: sw=240, distx=12, three cells
					// bet gives startx=(240-39)/2=100.
					int startx = (sw-(distx+1)*count)>>1;
					if(pi.id==dealerId)
						g.drawImage(Game.markerImage, (sw>>1), sh-28, 17);
					else
					{
						int shown = 0;
						for(int i=0;i<6;++i)
						{
							if(pi.board[i+1]>0)
							{
								Draw.drawFrame(g, startx+1+shown*(distx+1), sh-26, 20, symbolImage, i, 6);
								++shown;
							}
						}
						Game.fontDrawer.drawString(g, cash+"$", (sw>>1), sh-42, 17);
					}
				}
			}
			else if(pi.side==3)
			{
				Game.fontDrawer.drawClipped(g, pi.name, sw-1, sh-16, (sw-10)/3, 24);
				if(hasBoard)
				{
					if(pi.id==dealerId)
						g.drawImage(Game.markerImage, sw-1, sh-28, 24);
					else
					{
						int shown = 0;
						for(int i=0;i<6;++i)
						{
							if(pi.board[i+1]>0)
							{
								// Right-aligned seats lay symbols from the right edge leftward,
								// the first bet cell nearest the edge.
								Draw.drawFrame(g, sw-(shown+1)*(distx+1), sh-26, 20, symbolImage, i, 6);
								++shown;
							}
						}
						Game.fontDrawer.drawString(g, cash+"$", sw-1, sh-42, 24);
					}
				}
			}
			else if(pi.side==4)
			{
				Game.fontDrawer.drawClipped(g, pi.name, 1, 18, (sw-10)/3, 20);
				if(hasBoard)
				{
					if(pi.id==dealerId)
						g.drawImage(Game.markerImage, 1, 34, 20);
					else
					{
						int shown = 0;
						for(int i=0;i<6;++i)
						{
							if(pi.board[i+1]>0)
							{
								Draw.drawFrame(g, 1+shown*(distx+1), 34, 20, symbolImage, i, 6);
								++shown;
							}
						}
						Game.fontDrawer.drawString(g, cash+"$", 1, 44, 20);
					}
				}
			}
			else if(pi.side==5)
			{
				Game.fontDrawer.drawClipped(g, pi.name, (sw>>1), 18, (sw-10)/3, 17);
				if(hasBoard)
				{
					int count = 0;
					for(int i2=0;i2<6;++i2)
						if(pi.board[i2+1]>0)
							++count;
					int startx = (sw-(distx+1)*count)>>1;
					if(pi.id==dealerId)
						g.drawImage(Game.markerImage, (sw>>1), 34, 17);
					else
					{
						int shown = 0;
						for(int i=0;i<6;++i)
						{
							if(pi.board[i+1]>0)
							{
								Draw.drawFrame(g, startx+1+shown*(distx+1), 34, 20, symbolImage, i, 6);
								++shown;
							}
						}
						Game.fontDrawer.drawString(g, cash+"$", (sw>>1), 44, 17);
					}
				}
			}
			else if(pi.side==6)
			{
				Game.fontDrawer.drawClipped(g, pi.name, sw-1, 18, (sw-10)/3, 24);
				if(hasBoard)
				{
					if(pi.id==dealerId)
						g.drawImage(Game.markerImage, sw-1, 34, 24);
					else
					{
						int shown = 0;
						for(int i=0;i<6;++i)
						{
							if(pi.board[i+1]>0)
							{
								Draw.drawFrame(g, sw-(shown+1)*(distx+1), 34, 20, symbolImage, i, 6);
								++shown;
							}
						}
						Game.fontDrawer.drawString(g, cash+"$", sw-1, 44, 24);
					}
				}
			}
		}
		// The board is drawn after the seats and the faces last, so both lie over the seat labels.
		drawBoard(g);
        if (phase == 2)
        {
			int sqw = boardImage.getWidth()/6;
			int faceSize;
			// The faces are centred vertically in the space above the board, clamped to at least 2
			// pixels from the top. The image height is also used as the face width.
			int sth = ((sh-2*sqw-4)/2-(faceSize=digitImage.getHeight()))/2+9;
			if(sth<2)
				sth=2;
			// Three faces with two 4-pixel gaps, centred horizontally.
			int fx = (sw-(3*faceSize)-8)/2;
			Draw.drawFrame(g, fx, sth, 20, digitImage, shownFaces[0], 6);
			Draw.drawFrame(g, fx+faceSize+4, sth, 20, digitImage, shownFaces[1], 6);
			Draw.drawFrame(g, fx+(faceSize<<1)+8, sth, 20, digitImage, shownFaces[2], 6);
        }
    }
    
    private void drawBoard(Graphics g)
    {
    	int sw = getWidth();
		int sh = screenHeight();
		int sqw = boardImage.getWidth()/6;
		int fx = (sw-(3*sqw)-8)/2;
		int fy = (sh-(2*sqw)-4)/2+9;
		// Counts come from the board of the first entry in players.
		byte[] board = getOwnBoard();
		for(int i=0;i<2;++i)
			for(int i2=0;i2<3;++i2)
				Draw.drawFrame(g, fx+i2*(sqw+4), fy+i*(sqw+4), 20, boardImage, i*3+i2, 6);
		if(phase==1)
		{
			// The cursor is drawn as two nested rectangles, giving a 2-pixel red border.
			g.setColor(0xff0000);
			g.drawRect(fx+cursorX*(sqw+4), fy+cursorY*(sqw+4), sqw, sqw);
			g.drawRect(fx+cursorX*(sqw+4)-1, fy+cursorY*(sqw+4)-1, sqw+2, sqw+2);
		}
		else if(phase>=2)
		{
			int revealed = revealCount;
			// revealCount reaches 4 after the last reveal, so it is capped at the three faces.
			if(revealed>3)
				revealed=3;
			g.setColor(0xff0000);
			for(int i=0;i<2;++i)
				for(int i2=0;i2<3;++i2)
					for(int i3=0;i3<revealed;++i3)
						if(i*3+i2==shownFaces[i3])
							g.drawRect(fx+i2*(sqw+4), fy+i*(sqw+4), sqw, sqw);
		}
		// Count badges are shown only when showCounts is set and the first player's board has all
		// six counts.
		if(!showCounts||board==null||board.length<7)
			return;
		for(int i=0;i<2;++i)
		{
			for(int i2=0;i2<3;++i2)
			{
				int bets = board[i*3+i2+1];
				if(bets>0)
				{
					int xx = fx+i2*(sqw+4)+(sqw>>1);
					// Row 0 badges sit on the top edge of the top row and row 1 badges on the
					// bottom edge of the bottom row (fy+2*sqw+4), each centred over its column.
					int yy = fy+i*((sqw<<1)+4);
					g.setColor(0xf49faf);
					// A filled 14-pixel circle with a dark outline, centred on (xx, yy), with the
					// count drawn centred in it (anchor 3).
					g.fillArc(xx-7, yy-7, 14, 14, 0, 360);
					g.setColor(0x202020);
					g.drawArc(xx-7, yy-7, 14, 14, 0, 360);
					Game.digitFont.drawString(g, bets+"", xx, 1+yy, 3);
				}
			}
		}
    }

    protected final synchronized void confirmAction()
    {
        super.confirmAction();
        // Bets are placed only with no selection open, the dealer present and the base state 1.
        if (super.selectedId != -1 || missing || super.state != 1)
        {
            return;
        }
        // The first player's flags must equal 2 before a bet is sent.
        if (((PlayerInfo) players.elementAt(0)).flags != 2)
        {
            return;
        }
        switch (phase)
        {
        default:
            break;

        case 1:
            // The dealer takes no bets of their own.
            if (dealerId != Game.user.id)
            {
                byte cell;
                int total;
                byte[] board;
                if ((board = getOwnBoard())==null||board.length<7)
                    return;
                total = 0;
                for(int i=0;i<6;++i)
                	total+=board[i+1];
                // no more than five bets per round
                if (total>4)
                	break;
                cell = (byte)(cursorY*3+cursorX);
                byte payload[] = {cell};
                // The bet goes out as move type 1 with the last sequence number stored by
                // onMessage; local counts change only when the type-1 message comes back.
                Game.connection.sendMove(1, payload, seq);
            }
            break;
        }
    }

    /**
     * Returns the board of the first entry in players, or null if there are no players or that
     * board is null.
     */
    private byte[] getOwnBoard()
    {
        PlayerInfo found = null;
        byte[] board = null;
        int nump;
        if ((nump = players.size())>0)
        {
        	found = (PlayerInfo)players.elementAt(0);
        	board = found.board;
        }
        return board;
    }

    public final void onMessage(int cid, int msgType, byte data[], int seq)
    {
        if (data == null)
            return;
        // The sequence number is kept for the next sendMove.
        this.seq = seq;
        if (msgType == 1)
        {
            if (data.length <= 0)
                return;
            byte pos = data[0];
            PlayerInfo player = findPlayer(cid);
            // Bets outside cells 0–5, from an unknown player, or on a board shorter than 7 are
            // dropped.
            if (pos < 0 || pos > 5 || player == null || player.board == null || player.board.length < 7)
                return;
            player.board[pos+1]++;
            byte board[] = null;
            int nump = players.size();
            // The same cell is also counted on the dealer's board, found by matching dealerId.
            for(int ii=0;ii<nump;++ii)
            {
            	PlayerInfo p = (PlayerInfo)players.elementAt(ii);
            	if(p.id!=dealerId)
            		continue;
            	board = p.board;
            	break;
            }
            if (board != null)
                board[pos+1]++;
            Game.refresh();
        }
        else if(msgType==2)
        {
        	if(data.length<3)
        		return;
       		// Entering phase 2 clears the status text and marks the board not ready until
       		// settleRound.
       		phase=2;
       		statusText = "";
       		boardReady = false;
        	for(int i=0;i<3;++i)
        		diceFaces[i]=data[i];
        	revealTime = 1500;
        	// Starting shuffleTime above 100 makes the first animation tick shuffle at once; the
        	// first face appears 1500 ms later.
        	shuffleTime = 1500;
        	revealCount = 0;
        	revealDone = false;
        }
    }

    public final void startBattle()
    {
        super.initBase();
        focusIndex = -1;
        // Phase 1 opens betting; the player list is refreshed before redrawing.
        phase = 1;
        statusText = "";
        refreshPlayers();
        Game.refresh();
    }

    public final void cancel()
    {
        setSoftKeys(-1, -1, "", "");
    }

    public final void restoreState()
    {
        super.restoreBase();
        // In base state 1 the screen restores to idle, unless the table state below sets another
        // phase.
        if (super.state == 1)
        {
            phase = 0;
            focusIndex = -1;
        }
        if (tableState != null)
        {
            dealerId = Draw.readId(tableState);
            // Byte 4 of the table state holds the saved phase.
            phase = tableState[4];
            if (phase == 1)
            {
                statusText = "";
            }
            else if (phase == 2)
            {
                statusText = "";
            }
        }
        int playerCount = this.players.size();
        for (int i = 0; i < playerCount; i++)
        {
            PlayerInfo player = (PlayerInfo) this.players.elementAt(i);
            byte board[] = player.board;
            // A player whose board flag at index 0 is 1 overrides dealerId; if several do, the
            // last one in the list wins.
            if (board != null && board.length > 0 && board[0] == 1)
            {
                dealerId = player.id;
            }
        }

    }

    public final void onTableEvent(int cid, int msgType, byte data[])
    {
        selectPlayer(cid);
        super.onTableEvent(cid, msgType, data);
        dealerId = Draw.readId(data);
        if (super.state == 1)
        {
            int playerCount = players.size();
            boolean found = false;
            for (int j = 0; j < playerCount; j++)
            {
                PlayerInfo player = (PlayerInfo) players.elementAt(j);
                if (player.id != dealerId)
                    continue;
                found = true;
                break;
            }

            // A dealer id not found among the players sets missing, which blocks confirmAction.
            if (!found)
                missing = true;
        }
        refreshPlayers();
        Game.refresh();
    }

    public final void onPlayerUpdate(PlayerInfo pi, byte data[])
    {
        super.onPlayerUpdate(pi, data);
        dealerId = Draw.readId(data);
    }

    public final void resetSelection()
    {
        super.resetSelection();
        // After a selection reset the local user is treated as dealer, so confirmAction sends no
        // bets until a new dealer id is read.
        dealerId = Game.user.id;
    }

    public final void loadImages()
    {
        int sw = getWidth();
        int sh = screenHeight();
        // Board and face sprites are chosen to fit the width and the height less 60; the symbol
        // sprite is the first of type 26, or -1 when none exists.
        SpriteInfo boardSprite = findBestSprite(25, sw, sh - 60);
        Vector symbolSprites = Game.findSprites(26);
        SpriteInfo digitSprite = findBestSprite(27, sw, sh - 60);
        int symbolId = -1;
        if (symbolSprites != null && symbolSprites.size() > 0)
            symbolId = ((SpriteInfo) symbolSprites.elementAt(0)).imageId;
        // ready stays false unless all three images are loaded; only null images are requested, so
        // a later call retries the missing ones.
        ready = false;
        if (boardImage == null)
            boardImage = ImageCache.getInstance().getImage(boardSprite.imageId, (byte) 9);
        if (symbolImage == null)
            symbolImage = ImageCache.getInstance().getImage(symbolId, (byte) 9);
        if (digitImage == null)
            digitImage = ImageCache.getInstance().getImage(digitSprite.imageId, (byte) 9);
        if (boardImage != null && symbolImage != null && digitImage != null)
            ready = true;
    }

    // Picks the largest sprite that fits the given area, else the closest in size.
    private static SpriteInfo findBestSprite(int typeNum, int width, int height)
    {
        Vector sps = Game.findSprites(typeNum);
        int size = sps.size();
        // Each sprite is compared with the smaller screen dimension.
        int available = Math.min(width, height);
        int fitDiff = 0xffff;
        int fitIndex = -1;
        int nearDiff = 0xffff;
        int nearIndex = -1;
        for (int ii = 0; ii < size; ii++)
        {
            SpriteInfo info = (SpriteInfo) sps.elementAt(ii);
            // Row width is the 16-bit value in data[0..1] times 3 plus 4. Example: value 40 gives
            // 124; with available 240 it fits with difference 116.
            int rowWidth = (info.data[0] << 8 | info.data[1] & 0xff) * 3 + 4;
            // Among fitting sprites the smallest gap wins, so the largest that fits; with >= a
            // later sprite wins a tie.
            if (available >= rowWidth && fitDiff >= available - rowWidth)
            {
                fitDiff = available - rowWidth;
                fitIndex = ii;
            }
            else if (nearDiff >= Math.abs(available - rowWidth))
            {
                nearDiff = Math.abs(available - rowWidth);
                nearIndex = ii;
            }
        }

        if (fitIndex != -1)
            return (SpriteInfo) sps.elementAt(fitIndex);
        else
            return (SpriteInfo) sps.elementAt(nearIndex);
    }

    protected final void paintPlayers(Graphics g)
    {
        // Score labels are placed per side only outside idle phase and base state 0; otherwise the
        // base class paints the players.
        if (phase != 0 && super.state != 0)
        {
            int sw = getWidth();
            int sh = screenHeight();
            int playerCount = players.size();
            for (int k = 0; k < playerCount; k++)
            {
                PlayerInfo p = (PlayerInfo) players.elementAt(k);
                if (p.side == 1)
                	p.scoreText.paint(g,50,sh-40, 33);
                else if (p.side == 2)
                	p.scoreText.paint(g, sw>>1, sh-40, 33);
                else if (p.side == 3)
                	p.scoreText.paint(g, sw-50, sh-40, 33);
                else if (p.side == 4)
                	p.scoreText.paint(g, 50, 30, 3);
                else if (p.side == 5)
                	p.scoreText.paint(g, sw>>1, 30, 17);
                else if (p.side == 6)
                	p.scoreText.paint(g, sw-50, 30, 17);
            }
        }
        else
        {
            super.paintPlayers(g);
        }
    }

}
