package app.battleship;

import java.util.Vector;

/**
 * Album position kept by ImageViewer: the photo ids of an album and the index shown.
 */
public final class PhotoList {
	public int albumId = -1;
	public int index;
	public int count;
	public int[] ids;

	/**
	 * The album albumId made of the rows of a photo list, row index shown first.
	 */
	public PhotoList(int albumId, Vector rows, int index) {
		this.albumId = albumId;
		this.index = index;
		count = rows.size();
		ids = new int[count];
		for (int i = 0; i < count; i++) {
			ids[i] = ((ListItem) rows.elementAt(i)).getId();
		}
	}
}
