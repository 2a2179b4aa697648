/*
 * Runs a GameConnection on its own thread against a loopback ServerSocket that plays the server,
 * writing packets by hand and reading the client's packets straight off the socket. Each test
 * starts connected, with the client out of its connecting state and Game's static fields reset.
 * Packets sent to the client must carry rising sequences, since each test's later packets would
 * otherwise be skipped. Several tests send a newer packet last and wait for lastSequence to reach
 * it; because packets are handled in order, the packets before it have been handled by then too.
 */
package vn.com.garvador.bigone2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.battleship.Config;
import app.battleship.Protocol;

/**
 * GameConnection's rules against a scripted server: the ack that ends connecting, old sequences,
 * the flag-0 reply, cancelled replies and the ping.
 */
public class GameConnectionTest {
    private ServerSocket listener;
    private Socket peer;
    private DataOutputStream toClient;
    private DataInputStream fromClient;

    @Before
    public void connect() throws Exception {
        // Port 0 lets the system choose a free port, on loopback with a backlog of one, since each
        // test expects a single connection from the client.
        listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Emulator.startClient(listener.getLocalPort());
        // Game's fields are static and outlive each test, so host, login flag, request list and
        // message are reset before the new connection starts.
        Game.serverHost = "127.0.0.1";
        Game.isLoggedIn = false;
        Game.sentRequests.removeAllElements();
        Display.message = null;
        Game.connection = new GameConnection();
        new Thread(Game.connection).start();
        peer = listener.accept();
        peer.setSoTimeout(5000);
        toClient = new DataOutputStream(peer.getOutputStream());
        fromClient = new DataInputStream(peer.getInputStream());
        // any ack ends the connecting state; 4156 does nothing else for a client not logged in
        send(4156, 0, 0, 0, new byte[0]);
        assertTrue(Emulator.await(() -> !Game.isConnecting));
    }

    @After
    public void close() throws Exception {
        GameConnection old = Game.connection;
        // Game.connection is cleared before disconnect, so the closing connection is no longer the
        // session's; the cut-stream test shows the session's connection dialling again when its
        // stream ends.
        Game.connection = null;
        old.disconnect();
        peer.close();
        listener.close();
        Game.waitingForReply = false;
        Display.message = null;
    }

    private void send(int command, int flag, int ack, int sequence, byte[] body) throws IOException {
        // The length counts the whole packet, its own four bytes included: a 15-byte header
        // (length 4, command 2, flag 1, ack 4, sequence 4) plus the body, so an empty body gives
        // 15.
        toClient.writeInt(15 + body.length);
        toClient.writeShort(command);
        toClient.writeByte(flag);
        toClient.writeInt(ack);
        toClient.writeInt(sequence);
        toClient.write(body);
        toClient.flush();
    }

    private static byte[] message(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // An int -1 comes before the text, which is written as modified UTF-8 behind writeUTF's
        // two-byte length.
        out.writeInt(-1);
        out.writeUTF(text);
        return bytes.toByteArray();
    }

    /** Sends request 18 as Game.sendRequest would and returns its sequence, read off the wire. */
    private int request() throws IOException {
        Game.beginWait();
        Game.connection.sendPacket(Protocol.command18(7));
        // Config.clientSequence after the send is the sequence this request went out with, and a
        // reply's ack is matched against it.
        Game.pendingRequest.sequence = Config.clientSequence;
        byte[] header = new byte[17];
        fromClient.readFully(header);
        // Client packets are read as a 17-byte header whose bytes 4 and 5 hold the command,
        // big-endian; the four bytes after it are read so the stream sits at the next packet.
        assertEquals(18, ((header[4] & 255) << 8) | (header[5] & 255));
        fromClient.readFully(new byte[4]);
        return Game.pendingRequest.sequence;
    }

    @Test
    public void onlyTheFlagZeroPacketAckingTheRequestEndsTheWait() throws Exception {
        int sequence = request();
        assertEquals(1, Game.sentRequests.size());
        send(4098, 1, sequence, 1, message("m\u1ed9t"));
        assertTrue(Emulator.await(() -> "m\u1ed9t".equals(Display.message)));
        assertTrue(Game.waitingForReply);
        assertEquals(1, Game.sentRequests.size());
        // Sequence 2 because a packet not newer than the last is skipped; flag 0 acking the
        // request ends the wait and empties sentRequests.
        send(4103, 0, sequence, 2, new byte[0]);
        assertTrue(Emulator.await(() -> !Game.waitingForReply));
        assertEquals(0, Game.sentRequests.size());
    }

    @Test
    public void packetsWithOldSequencesAreSkipped() throws Exception {
        send(4103, 1, -1, 5, new byte[0]);
        assertTrue(Emulator.await(() -> Game.lastSequence == 5));
        // Sequence 5 equals lastSequence 5, so this message is skipped.
        send(4098, 1, -1, 5, message("c\u0169"));
        send(4103, 1, -1, 6, new byte[0]);
        assertTrue(Emulator.await(() -> Game.lastSequence == 6));
        assertNull(Display.message);
    }

    @Test
    public void aCancelledRequestsReplyIsDropped() throws Exception {
        int sequence = request();
        // State 1 marks the pending request as cancelled, so its flag-0 reply is dropped and the
        // wait goes on.
        Game.pendingRequest.state = 1;
        send(4098, 0, sequence, 1, message("tr\u1ea3 l\u1eddi"));
        send(4103, 1, -1, 2, new byte[0]);
        assertTrue(Emulator.await(() -> Game.lastSequence == 2));
        assertNull(Display.message);
        assertTrue(Game.waitingForReply);
    }

    @Test
    public void aStreamEndingInsideAPacketEndsTheReadLoop() throws Exception {
        // retryCount is static, so it is reset here rather than carried over from earlier tests.
        GameConnection.retryCount = 0;
        // an old packet, skipped, cut short: the session's connection tries again
        cutShort(-5);
        peer.shutdownOutput();
        listener.setSoTimeout(5000);
        Socket retry = listener.accept();
        // a new packet's body cut short on that other connection: it closes
        retry.setSoTimeout(5000);
        toClient = new DataOutputStream(retry.getOutputStream());
        cutShort(1);
        retry.shutdownOutput();
        // -1 is end of stream: the client has closed this connection after the cut body.
        assertEquals(-1, retry.getInputStream().read());
        retry.close();
    }

    /** A header announcing 10 body bytes, then 3 of them. */
    private void cutShort(int sequence) throws IOException {
        toClient.writeInt(25);
        toClient.writeShort(4103);
        toClient.writeByte(1);
        toClient.writeInt(-1);
        toClient.writeInt(sequence);
        toClient.write(new byte[3]);
        toClient.flush();
    }

    @Test
    public void aPingIsAnsweredWithAPong() throws Exception {
        send(4145, 1, -1, 1, new byte[0]);
        byte[] header = new byte[17];
        fromClient.readFully(header);
        assertEquals(8, ((header[4] & 255) << 8) | (header[5] & 255));
        assertFalse(Game.waitingForReply);
    }
}
