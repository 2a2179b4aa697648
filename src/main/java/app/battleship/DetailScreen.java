package app.battleship;

import java.util.Vector;

import vn.com.garvador.bigone2.ConfirmDialog;
import vn.com.garvador.bigone2.Display;
import vn.com.garvador.bigone2.Game;

/**
 * Comments of a photo: the photo row on top, the comments, then the entry row. The caller sends
 * request 64 right after setSource; its reply, and the reply to a sent comment (120), fill the
 * list.
 */
public final class DetailScreen extends Display {
	private static DetailScreen instance;

	private GameController source;
	private ListView list;
	private CommentItem entry;

	public DetailScreen() {
		setTitle("B\u00ecnh lu\u1eadn");
		list = new ListView(getWidth(), getHeight() - 41, app.battleship.Display.leftMargin + 2, Game.canvas);
		list.setPosition(0, 20);
		setContent(list);
	}

	public static DetailScreen getInstance() {
		if (instance == null) {
			instance = new DetailScreen();
		}
		return instance;
	}

	public final void setSource(GameController source, boolean isOwner) {
		this.source = source;
		itemId = source.getId();
	}

	public final void setComments(Vector comments) {
		Vector rows = new Vector();
		rows.addElement(source);
		for (int i = 0; i < comments.size(); i++) {
			rows.addElement(comments.elementAt(i));
		}
		entry = new CommentItem(Game.user.id, Game.NO_ID);
		rows.addElement(entry);
		list.setItems(rows);
		list.layout();
	}

	/**
	 * On the entry row: the box opens its editor, the button sends the comment.
	 */
	protected final void onSelect() {
		if (list.getSelectedIndex() != list.getItems().size() - 1) {
			return;
		}
		if (entry.getSelected() == 0) {
			Game.showDialog(new ConfirmDialog(this, entry.getInputBox(), -1));
		} else {
			Game.sendRequest(this, 120, true, new Object[] { new Integer(itemId),
					new Integer(Game.user.id), new Byte((byte) 1), entry.getInputBox().getText() });
		}
	}
}
