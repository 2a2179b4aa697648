/*
 * Paints one player slot cell: a rank icon with the player count over it, the money text at the
 * bottom right and a lock icon when highlighted. The layout depends on the rank level of
 * Game.currentUserId, not on this slot. Level 4 or below draws up to four accessory icons picked
 * by rank, and higher levels draw a large icon with rank printed as a number. The clip is saved,
 * narrowed to the cell and restored at the end.
 */
package vn.com.garvador.bigone2;

import app.battleship.ItemPainter;

import javax.microedition.lcdui.Graphics;

public final class PlayerSlotItem implements ItemPainter
{
    public int id;
    private int count;
    private String moneyText;
    private int rank;
    public boolean highlighted;

    public PlayerSlotItem()
    {
        id = -1;
        count = 0;
        moneyText = "";
        rank = 0;
        highlighted = false;
    }

    /**
     * month and prefix are not stored. money is shown with a "$" after it.
     */
    public PlayerSlotItem(int userId, int players, int money, int rank, boolean highlighted, int month, int prefix)
    {
        id = userId;
        count = players;
        // For a money value of 150, the stored text is 150$.
        moneyText = money + "$";
        this.rank = rank;
        this.highlighted = highlighted;
    }

    public final void paintItem(Graphics g, int x, int y, int w, int h, boolean sel)
    {
        // store clip region
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // set clip region
        g.clipRect(x, y, w, h);
        // paint selection
        if (sel)
        {
            g.setColor(3453631);
            g.fillRect(x, y, w, h);
        }
        int rl = Codec.getRankLevel(Game.currentUserId);
        if (rl <= 4)
        {
            g.drawImage(Game.rankIcon, x + (w >> 1), y + (h >> 1) - 3, Graphics.VCENTER | Graphics.HCENTER);

            // Each threshold adds one more accessory. Rank 3 draws the hat, glasses and cap but
            // not the scarf, and rank 0 draws none.
            if (rank > 0)
            {
                g.drawImage(Game.hatIcon, x + 2, y + 12, Graphics.TOP | Graphics.LEFT);
            }
            if (rank > 1)
            {
                g.drawImage(Game.glassesIcon, x + 46, y + 12, Graphics.TOP | Graphics.RIGHT);
            }
            if (rank > 2)
            {
                g.drawImage(Game.capIcon, x + (w >> 1), y, Graphics.TOP | Graphics.HCENTER);
            }
            if (rank > 3)
            {
                g.drawImage(Game.scarfIcon, x + (w >> 1), y + 42, Graphics.BOTTOM | Graphics.HCENTER);
            }
            // print the count
            Game.numberText.drawText(g, String.valueOf(count), x + (w >> 1), y + (h >> 1) - 2, Graphics.VCENTER | Graphics.HCENTER);
            // print the money
            Game.captionText.drawText(g, moneyText, x + w, y + h + 3, Graphics.RIGHT | Graphics.BOTTOM);

            if (highlighted)
            {
                // y + h - 2 puts the bottom of the lock two pixels above the bottom edge of the
                // cell.
                g.drawImage(Game.lockIcon, x + 2, y + h - 1 - 1, Graphics.LEFT | Graphics.BOTTOM);
            }
        }
        else
        {
            g.drawImage(Game.rankIconLarge, x + (w >> 1), y + (h >> 1), Graphics.VCENTER | Graphics.HCENTER);
            Game.numberText.drawText(g, String.valueOf(count), x + w - 1, y, Graphics.TOP | Graphics.RIGHT);
            // In this branch, rank is printed as text 20 pixels below the top of the cell.
            Game.boldText.drawText(g, String.valueOf(rank), x + (w >> 1), y + 20, Graphics.TOP | Graphics.HCENTER);
            // print the money
            Game.captionText.drawText(g, moneyText, x + w, y + h + 3, Graphics.RIGHT | Graphics.BOTTOM);
            if (highlighted)
            {
                g.drawImage(Game.lockIcon, x + 2, y + h - 1 - 1, Graphics.LEFT | Graphics.BOTTOM);
            }
        }
        // restore clip region
        g.setClip(cx, cy, cw, ch);
    }
}
