/*
 * Runs one socket session with the game server on its own thread. run opens the socket, resumes a
 * logged-in session if there is one, then reads framed packets in a loop, drops duplicates by
 * sequence, retires acknowledged entries from Game.sentRequests and dispatches each body to a
 * handler. Every send helper goes through sendPacket, which records trackable packets in
 * Game.sentRequests and either writes them at once or holds them back as state 2, for the read
 * loop to resend after the next acknowledgement. Superseded connections close at once or wait in
 * Game.pendingCloses. Failed reads lead to at most three reconnects, counted in the static
 * retryCount.
 */
package vn.com.garvador.bigone2;

import app.battleship.Static;
import app.battleship.Config;
import app.battleship.Request;
import app.battleship.ImageCache;
import app.battleship.PacketReader;
import app.battleship.Protocol;
import app.battleship.PacketHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

import javax.microedition.io.Connector;

/**
 * Each instance serves one socket. Socket writes take Game.sendLock and packet dispatch takes
 * Game.lock, so the reader thread and other code taking those locks don't interleave.
 */
public final class GameConnection implements Runnable {
    private StreamConnection connection;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Keeps the read loop running. Clearing it ends the loop after the current packet, and it also
     * decides in the IOException handler whether a failure may be retried.
     */
    public boolean connected;
    private boolean pending;
    public short sequenceNo;
    /**
     * Shared by all instances and counts consecutive reconnects. reconnect raises it, and any
     * received packet other than 4154 or 4156 resets it to 0.
     */
    public static int retryCount;

    static {
        // Registers the class with the shared static registry under id 65, then runs the static
        // initialiser, which is empty.
        Static.regClass(65);
        GameConnection.initStatics();
    }

    public GameConnection() {
        this.connected = false;
        this.pending = false;
    }

    /**
     * Clears connected before closing the streams. If the reader thread's blocked read then fails
     * with an IOException, the handler sees connected false and shows the error instead of
     * reconnecting.
     */
    public final void disconnect() {
        this.connected = false;
        this.closeOrEnqueue(-1);
    }

    /**
     * Thread body that connects, resumes or resets the sequence state, then loops until connected
     * is cleared or a read fails. When it ends it either starts a new connection through
     * reconnect(true) or closes its own streams.
     */
    public final void run() {
        boolean retry = false;

        try {
            this.connected = false;
            this.connection = null;
            this.inputStream = null;
            this.outputStream = null;
            // Marks a connect in progress. Until it is cleared, sendPacket records packets but
            // does not write them to the socket.
            Game.isConnecting = true;
            long startTime = System.currentTimeMillis();
            this.connection = (StreamConnection) Connector
                    .open(new StringBuffer().append("socket://").append(Game.serverHost).append(":").append(Game.serverPort).toString(), Connector.READ_WRITE, false);
            this.outputStream = this.connection.openOutputStream();
            this.inputStream = this.connection.openInputStream();
            // Set before the timing check, so even a connection that took too long counts as open
            // until the next branch clears it.
            this.connected = true;
            long elapsed = System.currentTimeMillis() - startTime;
            // a connection that took 40 seconds or more to open is given up
            if (elapsed >= 40000L) {
                // With connected false the read loop never runs, so the finally block closes this
                // socket.
                this.connected = false;
                Game.isConnecting = false;
                Game.keepAliveTimeout = 10000;
                Game.sessionTimeout = 200000;
                Game.responseTimeout = 5000;
            } else if (Game.isLoggedIn) {
                synchronized (Game.sendLock) {
                    // The resume packet goes out before Game.connection is swapped and under the
                    // same lock as sendPacket, so no other packet can reach the new socket ahead
                    // of it.
                    this.outputStream.write(Protocol.resumePacket(Game.settings.userId, Game.settings.password));
                    this.outputStream.flush();
                    if (Game.connection != null) {
                        Game.connection.closeOrEnqueue(Config.clientSequence);
                    }

                    Game.connection = this;
                }
            } else {
                // For a fresh session the sequences restart. lastSequence -1 lets any incoming
                // sequence of 0 or more pass the duplicate check.
                Config.clientSequence = 0;
                Game.lastSequence = -1;
            }

            while (this.connected) {
                // 15-byte header: total length, command, flag, acknowledged sequence, sequence
                byte[] header = new byte[15];

                int offset = 0;
                while (offset < 15) {
                    int read;
                    if ((read = this.inputStream.read(header, offset, 15 - offset)) == -1) {
                        throw new IOException();
                    }
                    offset += read;
                }

                // Big-endian unsigned assembly of bytes 0-3. The value includes the 15 header
                // bytes, so the body is length - 15 bytes long.
                int length = (header[0] & 255) << 24 | (header[1] & 255) << 16 | (header[2] & 255) << 8 | header[3] & 255;
                // A length under 15 would give a negative body size. The IllegalStateException
                // goes to the generic Exception handler, which shows the error without retrying.
                if (length < 15) {
                    throw new IllegalStateException("Invalid packet length: " + length);
                }
                // Command from bytes 4-5 and flag from byte 6. Bytes 7-10 and 11-14 are read the
                // same big-endian way as the length.
                short command = (short) ((header[4] << 8) + header[5]);
                byte flag = header[6];
                int ackSequence = (header[7] & 255) << 24 | (header[8] & 255) << 16 | (header[9] & 255) << 8 | header[10] & 255;
                int sequence = (header[11] & 255) << 24 | (header[12] & 255) << 16 | (header[13] & 255) << 8 | header[14] & 255;
                // Drops replays: any packet whose sequence is not above the last one processed is
                // skipped. Its body is still consumed so the stream stays aligned on the next
                // header. Commands 4154 and 4156 always pass this check.
                if (Game.lastSequence >= sequence && command != 4156 && command != 4154) {
                    this.skipBytes(length - 15);
                    continue;
                }

                // A 4156 received while logged in ends the connecting state, so sendPacket writes
                // directly again.
                if (command == 4156 && Game.isLoggedIn) {
                    Game.isConnecting = false;
                }

                // Only ordinary packets advance lastSequence and reset the retry count and
                // keep-alive timer. 4154 and 4156 leave the session's sequence state untouched.
                if (command != 4154 && command != 4156) {
                    retryCount = 0;
                    Game.lastSequence = sequence;
                    Game.keepAliveTimeout = 10000;
                }

                // An acknowledged sequence of -1 means the packet acknowledges nothing, so none of
                // the bookkeeping below runs.
                if (ackSequence != -1) {
                    DelayedClose delayedClose;
                    // Closes every superseded connection queued with a sequence lower than the
                    // acknowledgement. The index only advances when nothing is removed, so no
                    // entry is skipped after a removal.
                    for (int index = 0; index < Game.pendingCloses.size();) {
                        if ((delayedClose = (DelayedClose) Game.pendingCloses.elementAt(index)).sequence < ackSequence) {
                            delayedClose.connection.closeOrEnqueue(-1);
                            Game.pendingCloses.removeElementAt(index);
                        } else {
                            ++index;
                        }
                    }

                    Request request;
                    if (command != 4154 && command != 4156) {
                        for (int index = 0; index < Game.sentRequests.size();) {
                            // Keeps a request if its sequence is above the acknowledgement, or
                            // equal with a nonzero flag. Example with ack 10 and flag 0: requests
                            // 8, 9 and 10 are removed and 11 stays. With flag 1, request 10 also
                            // stays.
                            if ((request = (Request) Game.sentRequests.elementAt(index)).sequence >= ackSequence && (request.sequence != ackSequence || flag != 0)) {
                                ++index;
                            } else {
                                Game.sentRequests.removeElementAt(index);
                            }
                        }
                    }

                    // Resends held-back requests (state 2) and marks them 0. Only the first five
                    // entries are examined, whatever their state: with eight queued requests,
                    // indices 5-7 wait for the next acknowledgement.
                    int checked = 0;
                    synchronized (Game.sendLock) {
                        int size = Game.sentRequests.size();
                        int index = 0;

                        while (index < size) {
                            if ((request = (Request) Game.sentRequests.elementAt(index)).state == 2) {
                                request.state = 0;
                                this.outputStream.write(request.toBytes());
                                this.outputStream.flush();
                            }

                            ++checked;
                            if (checked >= 5) {
                                break;
                            }

                            ++index;
                        }
                    }

                    // Any acknowledgement proves the link is alive: the timeouts are reset and the
                    // connecting state ends.
                    Game.responseTimeout = 20000;
                    Game.sessionTimeout = 200000;
                    Game.isConnecting = false;
                }

                // The packet answers the request the UI is waiting on only if it acknowledges that
                // request's sequence with flag 0. The answer is delivered after dispatch, below.
                boolean isReply = false;
                if (Game.pendingRequest.sequence == ackSequence && flag == 0) {
                    isReply = true;
                }

                // Every received packet's full length, header included, is reported to the image
                // cache's byte counter before the body is read.
                ImageCache.getInstance().countBytes(length);
                // The body is read in full even if it is later discarded, so the next iteration
                // starts at a header.
                byte[] body = this.readBody(length - 15);

                // Holding Game.lock makes the in-progress check and the handler run as one step
                // against other code taking that lock. The 150 ms sleep below is also held under
                // it.
                synchronized (Game.lock) {
                    boolean inProgress = false;

                    // If the acknowledged request, queued or pending, is still in state 1, the
                    // whole packet is dropped: no handler runs and no reply is signalled.
                    for (int index = 0; index < Game.sentRequests.size(); ++index) {
                        Request request = (Request) Game.sentRequests.elementAt(index);
                        if (request.sequence == ackSequence && request.state == 1) {
                            inProgress = true;
                            break;
                        }
                    }

                    if (Game.pendingRequest.sequence == ackSequence && Game.pendingRequest.state == 1) {
                        inProgress = true;
                    }

                    if (!inProgress) {
                        try {
                            PacketReader reader = new PacketReader(body);
                            // Each handler gets a fresh reader over this packet's body. Unknown
                            // commands fall through to default and are ignored, apart from the
                            // pause and reply handling below.
                            switch (command) {
                                case 4097:
                                    PacketHandler.handle4097(reader);
                                    break;
                                case 4098:
                                    PacketHandler.handle4098(reader);
                                    break;
                                case 4099:
                                    PacketHandler.handle4099(reader);
                                    break;
                                case 4100:
                                    PacketHandler.handle4100(reader);
                                    break;
                                case 4101:
                                    PacketHandler.handle4101(reader);
                                    break;
                                case 4102:
                                    PacketHandler.handle4102(reader);
                                    break;
                                case 4104:
                                    PacketHandler.handle4104(reader);
                                    break;
                                case 4105:
                                    PacketHandler.handle4105(reader);
                                    break;
                                case 4106:
                                    PacketHandler.handle4106(reader);
                                    break;
                                case 4107:
                                    PacketHandler.handle4107(reader);
                                    break;
                                case 4108:
                                    PacketHandler.handle4108(reader);
                                    break;
                                case 4109:
                                    PacketHandler.handle4109(reader);
                                    break;
                                case 4110:
                                    PacketHandler.handle4110(reader);
                                    break;
                                case 4111:
                                    PacketHandler.handle4111(reader);
                                    break;
                                case 4112:
                                    PacketHandler.handle4112(reader);
                                    break;
                                case 4113:
                                    PacketHandler.handle4113(reader);
                                    break;
                                case 4114:
                                    PacketHandler.handle4114(reader);
                                    break;
                                case 4116:
                                    PacketHandler.handle4116(reader);
                                    break;
                                case 4118:
                                    PacketHandler.handle4118(reader);
                                    break;
                                case 4119:
                                    ProfileScreen profileScreen;
                                    (profileScreen = ProfileScreen.getInstance()).giftPage = 0;
                                    profileScreen.photoPage = 0;
                                    Game.showScreen(profileScreen, 1);
                                    break;
                                case 4120:
                                    PacketHandler.handle4120(reader);
                                    break;
                                case 4121:
                                    PacketHandler.handle4121(reader);
                                    break;
                                case 4122:
                                    PacketHandler.handle4122(reader);
                                    break;
                                case 4123:
                                    // Clears the pending Codec state before returning to the main
                                    // menu.
                                    Codec.clear();
                                    Game.showScreen(MainMenuScreen.getInstance(), 2);
                                    break;
                                case 4124:
                                    // Stops the current connection's loop and drops the global
                                    // reference. If this thread is that connection, it leaves
                                    // after this packet, and the finally block sees this !=
                                    // Game.connection and resets the connecting state.
                                    Game.connection.connected = false;
                                    Game.showScreen(Factory.getInstance(), 0);
                                    Game.connection = null;
                                    break;
                                case 4125:
                                    PacketHandler.handle4125(reader);
                                    break;
                                case 4126:
                                    PacketHandler.handle4126(reader);
                                    break;
                                case 4127:
                                    PacketHandler.handle4127(reader);
                                    break;
                                case 4128:
                                    PacketHandler.handle4128(reader);
                                    break;
                                case 4129:
                                    PacketHandler.handle4129(reader);
                                    break;
                                case 4130:
                                    PacketHandler.handle4130(reader);
                                    break;
                                case 4131:
                                    PacketHandler.handle4131(reader);
                                    break;
                                case 4132:
                                    PacketHandler.handle4132(reader);
                                    break;
                                case 4133:
                                    PacketHandler.handle4133(reader);
                                    break;
                                case 4135:
                                    PacketHandler.handle4135(reader);
                                    break;
                                case 4136:
                                    PacketHandler.handle4136(reader);
                                    break;
                                case 4137:
                                    PacketHandler.handle4137(reader);
                                    break;
                                case 4138:
                                    PacketHandler.handle4138(reader);
                                    break;
                                case 4139:
                                    PacketHandler.handle4139(reader);
                                    break;
                                case 4142:
                                    PacketHandler.handle4142(reader);
                                    break;
                                case 4143:
                                    PacketHandler.handle4143(reader, body);
                                    break;
                                case 4144:
                                    PacketHandler.handle4144(reader);
                                    break;
                                case 4145:
                                    // Answers the server's ping at once through the current
                                    // connection, which goes through sendPacket and its queueing
                                    // rules.
                                    Game.connection.sendPacket(Protocol.pongPacket());
                                    break;
                                case 4146:
                                    PacketHandler.handle4146(reader);
                                    break;
                                case 4147:
                                    PacketHandler.handle4147(reader);
                                    break;
                                case 4148:
                                    PacketHandler.handle4148(reader);
                                    break;
                                case 4149:
                                    PacketHandler.handle4149(reader);
                                    break;
                                case 4150:
                                    PacketHandler.handle4150(reader);
                                    break;
                                case 4151:
                                    PacketHandler.handle4151(reader);
                                    break;
                                case 4152:
                                    PacketHandler.handle4152(reader);
                                    break;
                                case 4153:
                                    PacketHandler.handle4153(reader);
                                    break;
                                case 4154:
                                    // These two handlers also receive this connection, since their
                                    // commands are the only ones that bypass duplicate filtering
                                    // and sequence tracking.
                                    PacketHandler.handle4154(this, reader);
                                    break;
                                case 4156:
                                    PacketHandler.handle4156(this, reader);
                                    break;
                                case 4157:
                                    PacketHandler.handle4157(reader);
                                    break;
                                case 4158:
                                    PacketHandler.handle4158(reader);
                                    break;
                                case 4159:
                                    PacketHandler.handle4159(reader);
                                    break;
                                case 4160:
                                    PacketHandler.handle4160(reader);
                                    break;
                                case 4161:
                                    PacketHandler.handle4161(reader);
                                    break;
                                case 4162:
                                    PacketHandler.handle4162(reader);
                                    break;
                                case 4163:
                                    PacketHandler.handle4163(reader);
                                    break;
                                case 4164:
                                    PacketHandler.handle4164(reader);
                                    break;
                                case 4165:
                                    PacketHandler.handle4165(reader);
                                    break;
                                case 4166:
                                    PacketHandler.handle4166(reader);
                                    break;
                                case 4168:
                                    PacketHandler.handle4168(reader);
                                    break;
                                case 4169:
                                    PacketHandler.handle4169(reader);
                                    break;
                                case 4170:
                                    PacketHandler.handle4170(reader);
                                    break;
                                case 4171:
                                    PacketHandler.handle4171(reader);
                                    break;
                                case 4172:
                                    PacketHandler.handle4172(reader);
                                    break;
                                case 4173:
                                    PacketHandler.handle4173(reader);
                                    break;
                                case 4174:
                                    PacketHandler.handle4174(reader);
                                    break;
                                case 4175:
                                    PacketHandler.handle4175(reader);
                                    break;
                                case 4176:
                                    PacketHandler.handle4176(reader);
                                    break;
                                case 4177:
                                    PacketHandler.handle4177(reader);
                                    break;
                                case 4180:
                                    PacketHandler.handle4180(reader);
                                    break;
                                case 4181:
                                    PacketHandler.handle4181(reader);
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            // A handler failure is printed and the loop carries on with the next
                            // packet, so one bad packet doesn't drop the session.
                            e.printStackTrace();
                        }

                        try {
                            // Pauses 150 ms after each dispatched packet while still holding
                            // Game.lock.
                            Thread.sleep(150L);
                        } catch (InterruptedException e) {
                        }

                        // Signals the waiting UI only after the handler ran, so the screen's
                        // onReply sees the state the reply produced.
                        if (isReply) {
                            Game.waitingForReply = false;
                            Game.currentScreen.onReply();
                            Game.endWait();
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Errors on a connection that has already been replaced are ignored here. Only the
            // current connection retries or shows the error message.
            if (this == Game.connection) {
                // Retries only if the failure was not a deliberate disconnect and fewer than three
                // reconnects have run in a row. Trace: counts 0, 1 and 2 each retry, and a failure
                // at 3 shows the message.
                if (this.connected && retryCount < 3) {
                    retry = true;
                } else {
                    Game.showMessage("Lỗi kết nối. Vui lòng đăng nhập lại.");
                }
            }
        } catch (Exception e) {
            // Any other failure, such as the invalid-length check, shows the error without a
            // retry.
            if (this == Game.connection) {
                Game.showMessage("Lỗi kết nối. Vui lòng đăng nhập lại.");
            }
        } finally {
            // A connection that is no longer current, whether it was replaced, dropped by 4124 or
            // never set, releases the connecting state and restarts the wait dialog's idle timer
            // if a reply is awaited.
            if (this != Game.connection) {
                Game.isConnecting = false;
                Game.responseTimeout = 20000;
                if (Game.waitingForReply) {
                    Game.waitDialog.resetIdle(0);
                }
            }

            // On retry this socket is left open. A new logged-in connection queues it in
            // Game.pendingCloses, and it closes once a later sequence is acknowledged.
            if (retry) {
                Game.responseTimeout = 20000;
                reconnect(true);
            } else {
                this.closeOrEnqueue(-1);
            }

        }

    }

    /**
     * Reads and discards count bytes in chunks of at most 4096 bytes. A count of 0 allocates an
     * empty buffer and returns without reading.
     */
    private void skipBytes(int count) throws IOException {
        byte[] buffer = new byte[Math.min(count, 4096)];
        int offset = 0;

        while (offset < count) {
            long read;
            // An end of stream in the middle of a body raises IOException, which leads to the
            // retry logic in run.
            if ((read = (long) this.inputStream.read(buffer, 0, Math.min(buffer.length, count - offset))) == -1L) {
                throw new IOException();
            }
            offset = (int) ((long) offset + read);
        }

    }

    /**
     * Collects exactly count bytes, reading at most 4096 at a time. A count of 0 returns an empty
     * array, and an early end of stream throws IOException.
     */
    private byte[] readBody(int count) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(count, 4096));
        byte[] chunk = new byte[Math.min(count, 4096)];
        int remaining = count;

        while (remaining > 0) {
            int read;
            if ((read = this.inputStream.read(chunk, 0, Math.min(chunk.length, remaining))) == -1) {
                throw new IOException();
            }
            out.write(chunk, 0, read);
            remaining -= read;
        }

        return out.toByteArray();
    }

    /**
     * With a sequence, the close is deferred: the connection joins Game.pendingCloses and run
     * closes it once an acknowledgement exceeds that sequence. With -1, it closes now.
     */
    public final void closeOrEnqueue(int sequence) {
        if (sequence != -1) {
            Game.pendingCloses.addElement(new DelayedClose(this, sequence, this));
        } else {
            // Clearing connected first makes any IOException this close causes in the reader
            // thread end without a retry.
            this.connected = false;
            // Each resource is closed in its own try, so one failed close doesn't stop the rest. A
            // field is nulled only after its close succeeds.
            if (this.inputStream != null) {
                try {
                    this.inputStream.close();
                    this.inputStream = null;
                } catch (Exception e) {
                }
            }

            if (this.outputStream != null) {
                try {
                    this.outputStream.close();
                    this.outputStream = null;
                } catch (Exception e) {
                }
            }

            if (this.connection != null) {
                try {
                    this.connection.close();
                    this.connection = null;
                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * Every outgoing packet passes through here under Game.sendLock. It prunes stale held-back
     * requests, may hold back command 63, records trackable packets and writes directly when
     * allowed. Exceptions, including a null stream before connect, are swallowed.
     */
    public final void sendPacket(byte[] packet) {
        synchronized (Game.sendLock) {
            try {
                // The command is read unsigned from bytes 4-5 of the framed packet, the same
                // position run reads it from in incoming headers.
                int command = (packet[4] & 255) << 8 | packet[5] & 255;
                boolean slowed = false;

                // Any packet other than 63 discards every held-back command-63 request and cancels
                // its image cache request. Item id is bytes 17-20 and item type byte 21 of that
                // request's bytes.
                if (command != 63) {
                    for (int index = 0; index < Game.sentRequests.size();) {
                        Request queued;
                        if ((queued = (Request) Game.sentRequests.elementAt(index)).state == 2 && queued.command == 63) {
                            byte[] queuedData = queued.toBytes();
                            int itemId = (queuedData[17] & 255) << 24 | (queuedData[18] & 255) << 16 | (queuedData[19] & 255) << 8 | queuedData[20] & 255;
                            byte itemType = queuedData[21];
                            ImageCache.getInstance().cancelRequest(itemId, itemType);
                            Game.sentRequests.removeElementAt(index);
                        } else {
                            ++index;
                        }
                    }
                }

                // command 63 is held back while 5 or more requests are outstanding, unless its id is one of the sprite catalog's images
                if (command == 63 && Game.sentRequests.size() >= 5) {
                    slowed = true;
                    // Item id from bytes 17-20, the same position used when cancelling held-back
                    // requests above. A match in Game.sprites lets the packet through despite the
                    // backlog.
                    int itemId = (packet[17] & 255) << 24 | (packet[18] & 255) << 16 | (packet[19] & 255) << 8 | packet[20] & 255;

                    for (int index = 0; index < Game.sprites.length; ++index) {
                        if (Game.sprites[index].imageId == itemId) {
                            slowed = false;
                            break;
                        }
                    }
                }

                // Recorded requests carry the current client sequence and the last server
                // sequence, so incoming acknowledgements can retire them in run. State 2 marks a
                // held-back packet for resending.
                if (shouldQueue(command)) {
                    Request requestPack = new Request(command, Config.clientSequence, Game.lastSequence, slowed ? 2 : 0);
                    requestPack.setBody(packet);
                    Game.sentRequests.addElement(requestPack);
                }

                // During a connect, packets are recorded but not written. Held-back packets are
                // written later by run, and only when an acknowledgement arrives.
                if (!Game.isConnecting && !slowed) {
                    this.outputStream.write(packet);
                    this.outputStream.flush();
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Commands 59, 62 and 78 are sent without being recorded in Game.sentRequests, so
     * acknowledgements never need to retire them. All others are recorded.
     */
    public static boolean shouldQueue(int command) {
        switch (command) {
            case 59:
            case 62:
            case 78:
                return false;
            default:
                return true;
        }
    }

    /**
     * Writes directly to the socket, without Game.sendLock, tracking or flushing. Errors are
     * swallowed, and flushOutput must follow to push the data.
     */
    public final void writeRaw(byte[] data) {
        try {
            this.outputStream.write(data);
        } catch (Exception ex) {
        }
    }

    /**
     * Flushes whatever writeRaw buffered. Errors are swallowed.
     */
    public final void flushOutput() {
        try {
            this.outputStream.flush();
        } catch (Exception ex) {
        }
    }

    /**
     * A login starts a new numbering: both counters reset before the login packet is built, so it
     * carries a fresh sequence.
     */
    public final void sendLogin() {
        Config.clientSequence = 0;
        Game.lastSequence = -1;
        // Sends the settings' login type and credentials with the game id, client version, locale
        // "vi", canvas size, device name and id, and partner id.
        sendPacket(Protocol.loginPacket((byte) Game.settings.loginType, (byte) 30, (short) Game.gameId, Game.clientVersion, Game.settings.userName, Game.settings.password, "vi", (short) Game.canvas.getWidth(), (short) Game.canvas.getHeight(), Game.getDeviceName(), Game.getDeviceId(), Game.partnerId));
    }

    public final void sendCode(int code) {
        sendPacket(Protocol.codePacket((short) code));
    }

    public final void sendWithFlag(int code, int gameId, boolean flag) {
        byte flagByte = (byte) (flag ? 1 : 0);
        // Codec is told about the pending game id only when the flag is set, before the packet is
        // sent.
        if (flag) {
            Codec.setPending(gameId);
        }

        sendPacket(Protocol.withFlagPacket(code, flagByte));
    }

    /**
     * Always registers the pending game id before sending. gameId and second are truncated to
     * bytes, so values over 127 wrap: 200 becomes -56.
     */
    public final void sendInvite(int userId, int value, int gameId, int second) {
        Codec.setPending(gameId);
        sendPacket(Protocol.invitePacket(userId, value, (byte) gameId, (byte) second));
    }

    public final void sendRequest() {
        sendPacket(Protocol.requestPacket());
    }

    public final void sendBytes(int code, int value, byte[] data) {
        sendPacket(Protocol.bytesPacket((byte) code, (byte) value, data));
    }

    public final void sendMove(int action, byte[] data, int sequence) {
        sendPacket(Protocol.movePacket((byte) action, data, sequence));
    }

    public final void sendString(String str) {
        sendPacket(Protocol.stringPacket(str));
    }

    public final void sendText(String str) {
        sendPacket(Protocol.textPacket(str));
    }

    public final void sendInt(int value) {
        sendPacket(Protocol.intPacket(value));
    }

    public final void sendByte(int value) {
        sendPacket(Protocol.bytePacket((byte) value));
    }

    public final void sendBool(boolean flag) {
        sendPacket(Protocol.boolPacket((byte) (flag ? 1 : 0)));
    }

    public final void sendIdle() {
        sendPacket(Protocol.idlePacket());
    }

    public final void sendFlag(boolean flag) {
        sendPacket(Protocol.flagPacket((byte) (flag ? 1 : 0)));
    }

    public final void sendByteValue(int value) {
        sendPacket(Protocol.byteValuePacket((byte) value));
    }

    /**
     * Resets the keep-alive and session timeouts before sending, so the timers count from this
     * send rather than from the last received packet.
     */
    public final void sendKeepAlive() {
        Game.keepAliveTimeout = 10000;
        Game.sessionTimeout = 200000;
        sendPacket(Protocol.keepAlivePacket());
    }

    public final void sendValue(int value) {
        sendPacket(Protocol.valuePacket(value));
    }

    public final void sendTriple(int code, byte b, int value) {
        sendPacket(Protocol.triplePacket(code, b, value));
    }

    public final void sendRequestCode(int code) {
        sendPacket(Protocol.requestCodePacket(code));
    }

    public final void sendPair(int code, int value) {
        sendPacket(Protocol.pairPacket(code, value));
    }

    /**
     * Resets the retry count and closes every deferred connection now, without waiting for
     * acknowledgements, then empties the queue.
     */
    public static void clearPending() {
        retryCount = 0;

        for (int index = 0; index < Game.pendingCloses.size(); ++index) {
            ((DelayedClose) Game.pendingCloses.elementAt(index)).connection.closeOrEnqueue(-1);
        }

        Game.pendingCloses.removeAllElements();
    }

    /**
     * Resets only the retry count and leaves deferred connections queued.
     */
    public static void clears() {
        retryCount = 0;
    }
    public final void sendBytePair(int code, byte b1, byte b2) {
        sendPacket(Protocol.bytePairPacket(code, b1, b2));
    }

    /**
     * Starts a fresh connection thread, but only when the current screen is a Codec, a reply is
     * awaited or force is set. Otherwise the call does nothing and retryCount stays unchanged.
     */
    public static void reconnect(boolean force) {
        if (Game.currentScreen instanceof Codec || Game.waitingForReply || force) {
            try {
                // Counted before the thread starts, so run's retryCount < 3 check sees this
                // attempt when it fails.
                ++retryCount;
                Game.keepAliveTimeout = 10000;
                Game.sessionTimeout = 200000;
                Game.responseTimeout = 20000;
                // The new instance's run resets the connection state and, if logged in, takes over
                // Game.connection and queues the old one for a deferred close.
                new Thread(new GameConnection()).start();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Empty: the static block calls it, and it sets no statics.
     */
    public static void initStatics() {

    }
}
