/*
 * Saves a byte array to a file in the background. run first opens the folder part of fileUrl and
 * creates it if missing, then opens the file itself. It empties an existing file or creates a new
 * one, writes all the bytes and shows a success message naming fileUrl over the current screen.
 * Any exception shows a failure message instead, and the stream and connection are closed in every
 * case.
 */
package app.battleship;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import vn.com.garvador.bigone2.Game;

/**
 * Writes bytes to a file (JSR-75) on its own thread, then tells the user how it went.
 */
public final class UploadTask implements Runnable {
	private String fileUrl;
	private byte[] data;

	public UploadTask(String fileUrl, byte[] data, int kind) {
		this.fileUrl = fileUrl;
		this.data = data;
	}

	public final void run() {
		FileConnection file = null;
		OutputStream out = null;
		try {
			// the photos folder is made on first use
			file = (FileConnection) Connector.open(fileUrl.substring(0, fileUrl.lastIndexOf('/') + 1), Connector.READ_WRITE);
			if (!file.exists()) {
				file.mkdir();
			}
			file.close();
			file = (FileConnection) Connector.open(fileUrl, Connector.READ_WRITE);
			if (file.exists()) {
				// Truncating first means a longer earlier file leaves no stale bytes after the new
				// data.
				file.truncate(0);
			} else {
				file.create();
			}
			out = file.openOutputStream();
			out.write(data);
			out.flush();
			Game.showMessage(-1, "\u0110\u00e3 l\u01b0u \u1ea3nh v\u00e0o " + fileUrl,
					Game.currentScreen);
		} catch (Exception e) {
			Game.showMessage(-1, "Kh\u00f4ng l\u01b0u \u0111\u01b0\u1ee3c \u1ea3nh",
					Game.currentScreen);
		} finally {
			// Errors while closing are swallowed, so the message already shown stands.
			try {
				if (out != null) {
					out.close();
				}
				if (file != null) {
					file.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
