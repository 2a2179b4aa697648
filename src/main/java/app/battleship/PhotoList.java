package app.battleship;

/**
 * Album position kept by ImageViewer: the photo ids of an album and the index shown.
 */
public final class PhotoList {
	public int albumId = -1;
	public int index;
	public int count;
	public int[] ids;
}
