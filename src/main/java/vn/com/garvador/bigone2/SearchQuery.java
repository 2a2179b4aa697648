package vn.com.garvador.bigone2;

import app.battleship.ListView;

import java.util.Vector;

/**
 * Player list: top players, search results or players to invite, as the reply fills it. offset
 * and onlineOnly are the query of the top list; a row opens that player's profile, or in the list
 * of players to invite invites that player.
 */
public final class SearchQuery extends Display
{
    private static SearchQuery instance;
    public int offset;
    public boolean onlineOnly;
    private ListView list;
    private int[] userIds = new int[0];
    private boolean inviting;

    public SearchQuery()
    {
        super();
        screenId = 13;
        list = new ListView(getWidth(), getHeight() - 40, 20, Game.canvas);
        list.setPosition(0, 20);
        setContent(list);
    }

    public static SearchQuery getInstance()
    {
        if (instance == null)
        {
            instance = new SearchQuery();
        }
        return instance;
    }

    /**
     * rows are CountedTextItems, userIds the players of the rows in the same order.
     */
    public final void setPlayers(String title, boolean inviting, int[] userIds, Vector rows)
    {
        setTitle(title);
        this.inviting = inviting;
        this.userIds = userIds;
        list.setItems(rows);
        list.layout();
    }

    public final void onSelect()
    {
        int index = list.getSelectedIndex();
        if (index >= 0 && inviting)
        {
            Platform.invite(userIds[index]);
        }
        else if (index >= 0)
        {
            Game.sendRequest(this, 18, true, new Object[] { new Integer(userIds[index]) });
        }
    }

    public final void onLeftKey()
    {
        onSelect();
    }

    public final void setupSoftKeys()
    {
        if (!isBusy())
        {
            setSoftKeys(1, 1, "Ch\u1ECDn", "Tr\u1EDF v\u1EC1");
        }
        else
        {
            super.setupSoftKeys();
        }
    }
}
