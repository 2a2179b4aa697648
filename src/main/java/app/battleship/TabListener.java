/*
 * TabPanel.setSelectedTab calls this with the newly selected page index.
 */
package app.battleship;

public interface TabListener {

    void onTabChanged(int index);
}
