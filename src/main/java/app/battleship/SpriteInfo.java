package app.battleship;

/**
 * An entry of the sprite catalog: its group, the image id and the sizes the games fit it by.
 */
public final class SpriteInfo {

    public int group;
    public int imageId;
    public byte[] data;
}
