/*
 * A room is painted through an IconLabelItem labelled with the room number, bet range and table
 * count. A group header (id -1) is painted here as a dark band carrying the group name, and it
 * cannot be selected.
 */
package vn.com.garvador.bigone2;

import app.battleship.ListItem;

import javax.microedition.lcdui.Graphics;

/**
 * A room of the room list, drawn as an IconLabelItem row. Id -1 is the header of a group; group 3
 * is VIP.
 */
public final class RoomInfo implements ListItem
{
    public int id;
    public int group;
    private IconLabelItem row;

    public RoomInfo(int id, int minBet, int maxBet, int tables, int group, int number)
    {
        this.id = id;
        this.group = group;
        // For example, room 2 with bets from 100 to 500 and 8 tables reads "Phòng 2  100-500$  8
        // bàn".
        row = new IconLabelItem((short) id, "Ph\u00F2ng " + number + "  " + minBet + "-" + maxBet + "$  " + tables + " b\u00E0n");
    }

    public final void paintItem(Graphics g, int x, int y, int w, int h, boolean sel)
    {
        if (id != -1)
        {
            row.paintItem(g, x, y, w, h, sel);
            return;
        }
        g.setColor(0x0b3a58);
        g.fillRect(0, y, w, h);
        // Group 3 is titled as the VIP room; every other group shows its number.
        Game.boldText.drawString(g, group == 3 ? "Ph\u00F2ng VIP" : "Nh\u00F3m " + group, 5, y + (h >> 1), Graphics.VCENTER | Graphics.LEFT);
    }

    public final boolean isSelectable()
    {
        return id != -1;
    }

    public final int getId()
    {
        return id;
    }

    public final void onTick(long t)
    {
    }

    public final void onHide()
    {
    }
}
