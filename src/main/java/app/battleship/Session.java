/*
 * Holds a single process-wide sequence number in one static field.
 */
package app.battleship;

public final class Session {

    public static int sequenceNo;
}
