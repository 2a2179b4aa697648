package vn.com.garvador.bigone2;

import app.battleship.ListView;

import java.util.Vector;

/** Defines the interface for updatable item lists. */
public interface Refreshable {
    /**
     * Gives callers the list view and its backing item vector alongside refresh.
     */
    void refresh();
    ListView getListView();
    Vector getItems();
}
