/*
 * Caches server images by id and type and asks the server once for each missing one. getImage and
 * getPhoto return null until the reply arrives; store, called with the received bytes, files them.
 * After that the next get finds them. Type 4 keeps raw bytes with like and comment counts, and
 * every other type is decoded at once into an Image.
 */
package app.battleship;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import vn.com.garvador.bigone2.Game;

public final class ImageCache {

    static ImageCache instance;
    private final Hashtable images = new Hashtable();
    private final Hashtable photos = new Hashtable();
    /**
     * Keys already sent for. This stops the per-frame paint calls that come before a reply from
     * sending duplicate packets.
     */
    private final Hashtable requested = new Hashtable();
    private int receivedBytes;

    public static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * For type 4 and id 17 the key is "4:17", so the same id with another type is cached apart.
     */
    private static String key(int id, byte type) {
        return type + ":" + id;
    }

    private void request(int id, byte type, String key) {
        // Without a connection nothing is marked as requested, so a later call sends the packet
        // once one exists.
        if (requested.get(key) == null && Game.connection != null) {
            requested.put(key, key);
            Game.connection.sendPacket(Protocol.imagePacket(id, type));
        }
    }

    public final Image getImage(int id, byte type) {
        String key = key(id, type);
        Image image = (Image) images.get(key);
        if (image == null) {
            request(id, type, key);
        }
        return image;
    }

    public final Draw getPhoto(int id, byte type) {
        String key = key(id, type);
        Draw photo = (Draw) photos.get(key);
        if (photo == null) {
            request(id, type, key);
        }
        return photo;
    }

    public final Image loadImage(Draw photo) {
        if (photo == null) {
            return null;
        }
        // The photo is decoded from its bytes on every call, so callers should keep the Image
        // rather than call this per frame.
        return Image.createImage(photo.data, 0, photo.data.length);
    }

    final void store(int id, byte type, byte[] data, int likeCount, int commentCount) {
        String key = key(id, type);
        if (type == 4) {
            Draw photo = new Draw();
            photo.likeCount = likeCount;
            photo.commentCount = commentCount;
            photo.data = data;
            photos.put(key, photo);
        } else {
            images.put(key, Image.createImage(data, 0, data.length));
        }
    }

    public final void countBytes(int count) {
        receivedBytes += count;
    }

    /**
     * Clearing the mark lets the next get send the request again.
     */
    public final void cancelRequest(int id, byte type) {
        requested.remove(key(id, type));
    }
}
