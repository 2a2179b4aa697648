/*
 * Checks the bytes Protocol builds for a command. The header holds, in big-endian order: total
 * length, command number, a byte, the last server sequence, a freshly advanced client sequence and
 * a short. The command's own fields follow it.
 */
package app.battleship;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

import vn.com.garvador.bigone2.Game;

/**
 * The client packet framing that GameConnection and the server rely on.
 */
public class ProtocolTest {

    @Test
    public void headerCarriesLengthCommandAckAndANewSequence() throws Exception {
        Game.lastSequence = 41;
        Config.clientSequence = 6;
        byte[] packet = Protocol.command25("G\u00f3p \u00fd");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet));
        assertEquals(packet.length, in.readInt());
        assertEquals(25, in.readShort());
        assertEquals(0, in.readByte());
        assertEquals(41, in.readInt());
        // The client sequence 6 is advanced to 7 before it is written, and the counter keeps 7
        // afterwards.
        assertEquals(7, in.readInt());
        assertEquals(0, in.readShort());
        assertEquals("G\u00f3p \u00fd", in.readUTF());
        assertEquals(0, in.available());
        assertEquals(7, Config.clientSequence);
    }

    @Test
    public void anUploadHeaderCountsTheRawBytesThatFollow() throws Exception {
        byte[] packet = Protocol.command59((byte) 0, 1000);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet));
        // The upload header is only 17 + 5 = 22 bytes long, yet its length field reads 1022,
        // because it counts the 1000 raw bytes sent after it.
        assertEquals(22, packet.length);
        assertEquals(17 + 5 + 1000, in.readInt());
        assertEquals(59, in.readShort());
    }
}
