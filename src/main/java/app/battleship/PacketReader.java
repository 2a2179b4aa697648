/*
 * Reads big-endian fields in order from one packet body held in memory. Each call consumes the
 * next bytes, so calls must follow the order in which the writer laid the fields out.
 */
package app.battleship;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class PacketReader {

    private final DataInputStream in;

    public PacketReader(byte[] body) {
        in = new DataInputStream(new ByteArrayInputStream(body));
    }

    public final byte readByte() throws IOException {
        return in.readByte();
    }

    public final boolean readBoolean() throws IOException {
        return in.readBoolean();
    }

    public final short readShort() throws IOException {
        return in.readShort();
    }

    public final int readInt() throws IOException {
        return in.readInt();
    }

    public final String readUTF() throws IOException {
        return in.readUTF();
    }

    /**
     * A short count, then that many bytes.
     */
    public final byte[] readBytes() throws IOException {
        // The count is a signed short, the same shape Protocol.bytesPacket writes. readFully
        // throws EOFException when the body holds fewer bytes than that count.
        byte[] data = new byte[in.readShort()];
        in.readFully(data);
        return data;
    }
}
