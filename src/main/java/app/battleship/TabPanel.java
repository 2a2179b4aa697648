package app.battleship;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import vn.com.garvador.bigone2.Game;

/**
 * Pages under a 22 px strip with the title of the current page. Keys go to the current page
 * first; unused actions 2 and 3 switch pages, wrapping around. The pages are placed by the screen.
 */
public final class TabPanel extends BaseScreen {

    private Vector titles = new Vector();

    private Vector pages = new Vector();

    private int selectedTab;

    private TabListener listener;

    public TabPanel(int w, int h, Canvas canvas) {
        this.width = w;
        this.height = h;
        this.canvas = canvas;
    }

    public void setListener(TabListener listener) {
        this.listener = listener;
    }

    public void addTab(String title, ScrollView page) {
        titles.addElement(title);
        pages.addElement(page);
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    /**
     * Also tells the listener, if one is set.
     */
    public void setSelectedTab(int index) {
        selectedTab = index;
        if (listener != null) {
            listener.onTabChanged(index);
        }
    }

    public ScrollView getCurrentTab() {
        return (ScrollView) pages.elementAt(selectedTab);
    }

    public boolean handleKey(int action) {
        if (getCurrentTab().handleKey(action)) {
            return true;
        }
        if (action == 2 || action == 3) {
            switchTab(action == 3);
            return true;
        }
        return false;
    }

    private void switchTab(boolean next) {
        int count = pages.size();
        setSelectedTab((selectedTab + (next ? 1 : count - 1)) % count);
        Game.refresh();
    }

    /**
     * A tap on the left or right half of the strip switches pages and returns -1; below the
     * strip the current page answers.
     */
    public int hitTest(int px, int py) {
        if (Draw.contains(px, py, x, y, width, 22)) {
            switchTab(px >= x + (width >> 1));
            return -1;
        }
        return getCurrentTab().hitTest(px, py);
    }

    public void onPointerDragged(int px, int py) {
        getCurrentTab().onPointerDragged(px, py);
    }

    public void updateScroll(long deltaTime) {
        getCurrentTab().updateScroll(deltaTime);
    }

    public void paint(Graphics g) {
        g.setColor(738951);
        g.fillRect(x, y, width, 22);
        g.setColor(16777215);
        g.drawLine(x, y + 21, x + width - 1, y + 21);
        g.fillTriangle(x + 4, y + 11, x + 10, y + 5, x + 10, y + 17);
        g.fillTriangle(x + width - 5, y + 11, x + width - 11, y + 5, x + width - 11, y + 17);
        Game.font.drawClipped(g, (String) titles.elementAt(selectedTab), x + (width >> 1), y + 11, width - 30, 3);
        getCurrentTab().paint(g);
    }
}
