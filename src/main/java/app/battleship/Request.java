/*
 * Records one outgoing request: its command, the sequence that also serves as its id, a state
 * value, the packet bytes set later through setBody, and the creation time in milliseconds.
 */
package app.battleship;

public final class Request {

    public int command;
    public int sequence;
    public int id;
    public int state;
    private byte[] body;
    private final long time;

    public Request(int command, int sequence, int ack, int state) {
        this.command = command;
        this.sequence = sequence;
        this.id = sequence;
        this.state = state;
        this.time = System.currentTimeMillis();
    }

    public final void setBody(byte[] packet) {
        this.body = packet;
    }

    public final byte[] toBytes() {
        return body;
    }

    public final long getTime() {
        return time;
    }
}
