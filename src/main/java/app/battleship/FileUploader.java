package app.battleship;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import vn.com.garvador.bigone2.Game;
import vn.com.garvador.bigone2.ProfileScreen;

/**
 * Picks a file on the phone (JSR-75 browser in a native list) for the profile, and streams an
 * uploaded file into the connection after its request-59 header.
 */
public final class FileUploader implements CommandListener, Runnable {
	private static FileUploader instance;

	private ProfileScreen listener;
	private int code;
	/** Directory shown, as a file URL ending in "/"; null lists the roots. */
	private String dir;
	private String picked;
	private List list;
	private Command back = new Command("Tr\u1edf v\u1ec1", Command.BACK, 1);

	public static FileUploader getInstance() {
		if (instance == null) {
			instance = new FileUploader();
		}
		return instance;
	}

	/**
	 * Opens the browser; the chosen file's URL goes to listener.handleUpload(code, url).
	 */
	public final void request(int code, ProfileScreen listener) {
		this.code = code;
		this.listener = listener;
		dir = null;
		picked = null;
		new Thread(this).start();
	}

	/**
	 * File access can block, so listing and uploading run here rather than in commandAction.
	 */
	public final void run() {
		if (picked != null) {
			String url = picked;
			picked = null;
			listener.handleUpload(code, url);
			return;
		}
		List l = new List(dir == null ? "Ch\u1ecdn \u1ea3nh" : dir, List.IMPLICIT);
		try {
			Enumeration e;
			if (dir == null) {
				e = FileSystemRegistry.listRoots();
			} else {
				FileConnection fc = (FileConnection) Connector.open(dir, Connector.READ);
				e = fc.list();
				fc.close();
			}
			while (e.hasMoreElements()) {
				l.append((String) e.nextElement(), null);
			}
		} catch (Exception ex) {
			Game.lcd.setCurrent(Game.canvas);
			Game.showMessage(-1, "Kh\u00f4ng \u0111\u1ecdc \u0111\u01b0\u1ee3c th\u01b0 m\u1ee5c", listener);
			return;
		}
		l.addCommand(back);
		l.setCommandListener(this);
		list = l;
		Game.lcd.setCurrent(l);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == back) {
			if (dir == null) {
				Game.lcd.setCurrent(Game.canvas);
				return;
			}
			// "file:///" is 8 characters; going up from a root lists the roots again
			int i = dir.lastIndexOf('/', dir.length() - 2);
			dir = i < 8 ? null : dir.substring(0, i + 1);
		} else if (c == List.SELECT_COMMAND && list.size() > 0) {
			String name = list.getString(list.getSelectedIndex());
			String url = (dir == null ? "file:///" : dir) + name;
			if (name.endsWith("/")) {
				dir = url;
			} else {
				picked = url;
				Game.lcd.setCurrent(Game.canvas);
			}
		} else {
			return;
		}
		new Thread(this).start();
	}

	/**
	 * Makes room in memory for an upload of size bytes.
	 */
	public final void ensureCapacity(int size) {
		if (Runtime.getRuntime().freeMemory() < size) {
			Game.currentScreen.releaseImages();
			System.gc();
		}
	}

	/**
	 * Sends size bytes of the stream raw, as the tail of the request-59 frame.
	 */
	public final void sendFile(InputStream in, int size) throws IOException {
		byte[] data = new byte[size];
		int done = 0;
		while (done < size) {
			int n = in.read(data, done, size - done);
			if (n == -1) {
				throw new IOException();
			}
			done += n;
		}
		Game.connection.writeRaw(data);
		Game.connection.flushOutput();
	}
}
