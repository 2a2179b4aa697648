package app.battleship;

public final class SpriteInfo {

    public int id;
    public byte[] data;
}
