/*
 * Pairs a GameConnection with a sequence number, both held in public fields set by the
 * constructor.
 */
package vn.com.garvador.bigone2;

public final class DelayedClose {

    public GameConnection connection;
    public int sequence;

    public DelayedClose(GameConnection connection, int sequence, GameConnection owner) {
        this.connection = connection;
        this.sequence = sequence;
    }
}
