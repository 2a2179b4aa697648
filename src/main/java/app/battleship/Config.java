/*
 * A single mutable static int shared program-wide, starting at zero.
 */
package app.battleship;

public final class Config {

    public static int clientSequence;
}
