package app.battleship;

import java.util.Vector;

/**
 * A page of the paged list as MessageListScreen.setup took it, kept to show it again on back.
 */
public final class PageState {
    public int listId;
    public Vector items;
    public int pageCount;
    public int page;
    public byte mode;
    public String detail;
    public String title;
    public int selectedId;

    public PageState(int listId, Vector items, int pageCount, int page, byte mode, String detail,
            String title, int selectedId) {
        this.listId = listId;
        this.items = items;
        this.pageCount = pageCount;
        this.page = page;
        this.mode = mode;
        this.detail = detail;
        this.title = title;
        this.selectedId = selectedId;
    }
}
