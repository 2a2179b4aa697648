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
    private static MemoryGameScreen instance = null;

    private int phase; // 0 idle, 1 choosing, 2 revealing, 3 revealed
    private int cursorX;
    private int cursorY;
    private int[] diceFaces = new int[3];
    private int[] shownFaces = new int[3];
    private int dealerId;
    private Image digitImage;
    private Image boardImage;
    private Image symbolImage;
    private int cTime;
    private int cTimef;
    private int revealCount;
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
        Static.regClass(1);
        initStatics();
    }

    public MemoryGameScreen()
    {
        blocked = false;
        timeLimit = 20000;
        lastTick = 0;
    }

    public final void enterGame()
    {
        super.enterGame();
        menu.setItemEnabled(5, false);
        menu.setItemEnabled(6, false);
        menu.setItemEnabled(7, false);
    }

    public final void updateAnimation(long l)
    {
        if (phase == 2)
        {
            if (cTime > 0)
            {
                cTime -= l;
                cTimef += l;
                // shuffle the faces that are not revealed yet
                if (cTimef > 100 && revealCount < 3)
                {
                    cTimef = 0;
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
                if (revealCount <= 3)
                	shownFaces[revealCount-1] = diceFaces[revealCount-1];
                if (revealCount < 4)
                {
                    cTime = 1500;
                }
                else
                {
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
        super.updateAnimation(l);
    }

    public final void resetGame()
    {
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
            instance.boardImage = null;
            instance.symbolImage = null;
            instance.digitImage = null;
        }
        instance = null;
    }

    public final void handleKey(int i)
    {
        super.handleKey(i);
        if (isBusy() || super.selectedId != -1)
        {
            return;
        }
        switch (i)
        {
        default:
            break;

        case 0: // up
            if (enabled)
            {
                cursorY--;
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
        if (!ready)
        	return;
        if (!isBusy())
        {
            int sw = getWidth();
            int sh = screenHeight();
            int cell = boardImage.getWidth() / 6;
            int left = (sw - cell * 3 - 8) / 2;
            int top = (sh - cell * 2 - 4) / 2 + 9;
            int step = cell + 4;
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
                    confirmAction();
                }
            }
        }
        super.onPointerPressed(x, y);
    }

    public final void endRound()
    {
        if (sessionData != null)
            dealerId = Draw.readId(sessionData);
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
        for (int l = 0; l < playerCount; l++)
        {
            PlayerInfo player; 
           	if ((player = (PlayerInfo) players.elementAt(l)).board != null && player.board.length > 0)
            {
            	 markPlayer(player);
                 onScore(player, player.score >= 0 ? ("+"+player.score+"$") : (player.score+"$"));
            }
        }

        boardReady = true;
        super.endRound();
    }

    public final void paintMarkers(Graphics g)
    {
        int nump = players.size();
        for (int i = 0; i < nump; i++)
        {
            int score[] = playerLayout(i);
            PlayerInfo pi = (PlayerInfo) players.elementAt(i);
            int x = score[2] != 0 ? score[0] - 2 : score[0] + 2;
            int a = score[2] != 0 ? 24 : 20;
            int y = score[1];
            if (pi.id == dealerId)
                g.drawImage(Game.markerImage, x, y, a);
        }

    }

    public final void paintBoard(Graphics g)
    {
    	g.setClip(0, 0, getWidth(), screenHeight());
		int sw = getWidth();
		int sh = screenHeight();
		int nump = players.size();
		int distx = symbolImage.getWidth() / 6;
		for(int ai=0;ai<nump;++ai)
		{
			PlayerInfo pi = (PlayerInfo) players.elementAt(ai);
			boolean hasBoard = (pi.board!=null&&pi.board.length>=7);
			int score = 0;
			if(hasBoard)
			{
				for(int i=0;i<6;++i)
					score+=pi.board[i+1];
			}
			int cash = pointValue*score;
			if(pi.side==1)
			{
				Game.fontDrawer.drawClipped(g, pi.name, 1, sh-16, (sw-10)/3, 20);
				if(hasBoard)
				{
					if(pi.id==dealerId)
						g.drawImage(Game.markerImage, 1, sh-28, 20);
					else
					{
						int uu = 0;
						for(int i=0;i<6;++i)
						{
							if(pi.board[i+1]>0)
							{
								Draw.drawFrame(g, 1+uu*(distx+1), sh-26, 20, symbolImage, i, 6);
								++uu;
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
					int uu = 0;
					for(int i2=0;i2<6;++i2)
						if(pi.board[i2+1]>0)
							++uu;
					int startx = (sw-(distx+1)*uu)>>1;
					if(pi.id==dealerId)
						g.drawImage(Game.markerImage, (sw>>1), sh-28, 17);
					else
					{
						int uu2 = 0;
						for(int i=0;i<6;++i)
						{
							if(pi.board[i+1]>0)
							{
								Draw.drawFrame(g, startx+1+uu2*(distx+1), sh-26, 20, symbolImage, i, 6);
								++uu2;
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
						int uu = 0;
						for(int i=0;i<6;++i)
						{
							if(pi.board[i+1]>0)
							{
								Draw.drawFrame(g, sw-(uu+1)*(distx+1), sh-26, 20, symbolImage, i, 6);
								++uu;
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
						int uu = 0;
						for(int i=0;i<6;++i)
						{
							if(pi.board[i+1]>0)
							{
								Draw.drawFrame(g, 1+uu*(distx+1), 34, 20, symbolImage, i, 6);
								++uu;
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
					int uu = 0;
					for(int i2=0;i2<6;++i2)
						if(pi.board[i2+1]>0)
							++uu;
					int startx = (sw-(distx+1)*uu)>>1;
					if(pi.id==dealerId)
						g.drawImage(Game.markerImage, (sw>>1), 34, 17);
					else
					{
						int uu2 = 0;
						for(int i=0;i<6;++i)
						{
							if(pi.board[i+1]>0)
							{
								Draw.drawFrame(g, startx+1+uu2*(distx+1), 34, 20, symbolImage, i, 6);
								++uu2;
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
						int uu = 0;
						for(int i=0;i<6;++i)
						{
							if(pi.board[i+1]>0)
							{
								Draw.drawFrame(g, sw-(uu+1)*(distx+1), 34, 20, symbolImage, i, 6);
								++uu;
							}
						}
						Game.fontDrawer.drawString(g, cash+"$", sw-1, 44, 24);
					}
				}
			}
		}
		drawBoard(g);
        if (phase == 2)
        {
			int sh2 = getWidth();
			int sh3 = screenHeight();
			int sqw = boardImage.getWidth()/6;
			int shh;
			int sth = ((sh3-2*sqw-4)/2-(shh=digitImage.getHeight()))/2+9;
			if(sth<2)
				sth=2;
			int fx = (sh2-(3*shh)-8)/2;
			Draw.drawFrame(g, fx, sth, 20, digitImage, shownFaces[0], 6);
			Draw.drawFrame(g, fx+shh+4, sth, 20, digitImage, shownFaces[1], 6);
			Draw.drawFrame(g, fx+(shh<<1)+8, sth, 20, digitImage, shownFaces[2], 6);
        }
    }
    
    private void drawBoard(Graphics g)
    {
    	int sw = getWidth();
		int sh = screenHeight();
		int sqw = boardImage.getWidth()/6;
		int fx = (sw-(3*sqw)-8)/2;
		int fy = (sh-(2*sqw)-4)/2+9;
		byte[] board = getFirstSlots();
		for(int i=0;i<2;++i)
			for(int i2=0;i2<3;++i2)
				Draw.drawFrame(g, fx+i2*(sqw+4), fy+i*(sqw+4), 20, boardImage, i*3+i2, 6);
		if(phase==1)
		{
			g.setColor(0xff0000);
			g.drawRect(fx+cursorX*(sqw+4), fy+cursorY*(sqw+4), sqw, sqw);
			g.drawRect(fx+cursorX*(sqw+4)-1, fy+cursorY*(sqw+4)-1, sqw+2, sqw+2);
		}
		else if(phase>=2)
		{
			int vt = revealCount;
			if(vt>3)
				vt=3;
			g.setColor(0xff0000);
			for(int i=0;i<2;++i)
				for(int i2=0;i2<3;++i2)
					for(int i3=0;i3<vt;++i3)
						if(i*3+i2==shownFaces[i3])
							g.drawRect(fx+i2*(sqw+4), fy+i*(sqw+4), sqw, sqw);
		}
		if(!showCounts||board==null||board.length<7)
			return;
		for(int i=0;i<2;++i)
		{
			for(int i2=0;i2<3;++i2)
			{
				int am = board[i*3+i2+1];
				if(am>0)
				{
					int xx = fx+i2*(sqw+4)+(sqw>>1);
					int yy = fy+i*((sqw<<1)+4);
					g.setColor(0xf49faf);
					g.fillArc(xx-7, yy-7, 14, 14, 0, 360);
					g.setColor(0x202020);
					g.drawArc(xx-7, yy-7, 14, 14, 0, 360);
					Game.digitFont.drawString(g, am+"", xx, 1+yy, 3);
				}
			}
		}
    }

    protected final synchronized void confirmAction()
    {
        super.confirmAction();
        if (super.selectedId != -1 || missing || super.state != 1)
        {
            return;
        }
        if (((PlayerInfo) players.elementAt(0)).flags != 2)
        {
            return;
        }
        switch (phase)
        {
        default:
            break;

        case 1: // '\001'
            if (dealerId != Game.user.id)
            {
                byte cell;
                int total;
                byte[] foundb;
                if ((foundb = getFirstSlots())==null||foundb.length<7)
                    return;
                total = 0;
                for(int aa=0;aa<6;++aa)
                	total+=foundb[aa+1];
                // no more than five bets per round
                if (total>4)
                	break;
                cell = (byte)(cursorY*3+cursorX);
                byte payload[] = {cell};
                Game.connection.sendMove(1, payload, seq);
            }
            break;
        }
    }

    private byte[] getFirstSlots()
    {
        PlayerInfo found = null;
        byte[] foundb = null;
        int nump;
        if ((nump = players.size())>0)
        {
        	found = (PlayerInfo)players.elementAt(0);
        	foundb = found.board;
        }
        return foundb;
    }

    public final void onMessage(int cid, int msgType, byte data[], int seq)
    {
        if (data == null)
            return;
        this.seq = seq;
        if (msgType == 1)
        {
            if (data.length <= 0)
                return;
            byte pos = data[0];
            PlayerInfo player = findPlayer(cid);
            if (pos < 0 || pos > 5 || player == null || player.board == null || player.board.length < 7)
                return;
            player.board[pos+1]++;
            byte board[] = null;
            int nump = players.size();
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
       		phase=2;
       		statusText = "";
       		boardReady = false;
        	for(int i=0;i<3;++i)
        		diceFaces[i]=data[i];
        	cTime = 1500;
        	cTimef = 1500;
        	revealCount = 0;
        	revealDone = false;
        }
    }

    public final void startBattle()
    {
        super.initBase();
        focusIndex = -1;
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
        if (super.state == 1)
        {
            phase = 0;
            focusIndex = -1;
        }
        if (tableState != null)
        {
            dealerId = Draw.readId(tableState);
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
        int players = this.players.size();
        for (int i = 0; i < players; i++)
        {
            PlayerInfo player = (PlayerInfo) this.players.elementAt(i);
            byte board[] = player.board;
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
            int i = players.size();
            boolean found = false;
            for (int j = 0; j < i; j++)
            {
                PlayerInfo player = (PlayerInfo) players.elementAt(j);
                if (player.id != dealerId)
                    continue;
                found = true;
                break;
            }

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
        dealerId = Game.user.id;
    }

    public final void loadImages()
    {
        int i = getWidth();
        int j = screenHeight();
        SpriteInfo bestMem = findBestSprite(25, i, j - 60);
        Vector sps = Game.findSprites(26);
        SpriteInfo bestDig = findBestSprite(27, i, j - 60);
        int glasId = -1;
        if (sps != null && sps.size() > 0)
            glasId = ((SpriteInfo) sps.elementAt(0)).imageId;
        ready = false;
        if (boardImage == null)
            boardImage = ImageCache.getInstance().getImage(bestMem.imageId, (byte) 9);
        if (symbolImage == null)
            symbolImage = ImageCache.getInstance().getImage(glasId, (byte) 9);
        if (digitImage == null)
            digitImage = ImageCache.getInstance().getImage(bestDig.imageId, (byte) 9);
        if (boardImage != null && symbolImage != null && digitImage != null)
            ready = true;
    }

    // Picks the largest sprite that fits the given area, else the closest in size.
    private static SpriteInfo findBestSprite(int typeNum, int i, int j)
    {
        Vector sps = Game.findSprites(typeNum);
        int size = sps.size();
        int avWh = Math.min(i, j);
        int minodh = 0xffff;
        int found = -1;
        int aodh = 0xffff;
        int afnd = -1;
        for (int ii = 0; ii < size; ii++)
        {
            SpriteInfo bst = (SpriteInfo) sps.elementAt(ii);
            int bwh = (bst.data[0] << 8 | bst.data[1] & 0xff) * 3 + 4;
            if (avWh >= bwh && minodh >= avWh - bwh)
            {
                minodh = avWh - bwh;
                found = ii;
            }
            else if (aodh >= Math.abs(avWh - bwh))
            {
                aodh = Math.abs(avWh - bwh);
                afnd = ii;
            }
        }

        if (found != -1)
            return (SpriteInfo) sps.elementAt(found);
        else
            return (SpriteInfo) sps.elementAt(afnd);
    }

    protected final void paintPlayers(Graphics g)
    {
        if (phase != 0 && super.state != 0)
        {
            int i = getWidth();
            int j = screenHeight();
            int playerCount = players.size();
            for (int k = 0; k < playerCount; k++)
            {
                PlayerInfo p = (PlayerInfo) players.elementAt(k);
                if (p.side == 1)
                	p.scoreText.paint(g,50,j-40, 33);
                else if (p.side == 2)
                	p.scoreText.paint(g, i>>1, j-40, 33);
                else if (p.side == 3)
                	p.scoreText.paint(g, i-50, j-40, 33);
                else if (p.side == 4)
                	p.scoreText.paint(g, 50, 30, 3);
                else if (p.side == 5)
                	p.scoreText.paint(g, i>>1, 30, 17);
                else if (p.side == 6)
                	p.scoreText.paint(g, i-50, 30, 17);
            }
        }
        else
        {
            super.paintPlayers(g);
        }
    }

}
