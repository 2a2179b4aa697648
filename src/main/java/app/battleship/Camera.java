package app.battleship;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import vn.com.garvador.bigone2.ProfileScreen;

/**
 * Device stand-in for the phone camera, which MicroEmulator lacks (no MMAPI capture): a snapshot
 * is the bytes of a placeholder picture, /images/snapshot.png, handed to the listener as a real
 * capture's bytes would be.
 */
public final class Camera {
	public static void capture(int code, ProfileScreen listener) {
		try {
			InputStream in = Camera.class.getResourceAsStream("/images/snapshot.png");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			in.close();
			listener.handleUpload(code, out.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
