package vn.com.garvador.bigone2;

/**
 * List of top players; offset and onlineOnly are the query the reply fills it from.
 */
public final class SearchQuery extends Display
{
    private static SearchQuery instance;
    public int offset;
    public boolean onlineOnly;

    public SearchQuery()
    {
        super();
        screenId = 13;
        setTitle("D.s\u00E1ch cao th\u1EE7");
    }

    public static SearchQuery getInstance()
    {
        if (instance == null)
        {
            instance = new SearchQuery();
        }
        return instance;
    }
}
