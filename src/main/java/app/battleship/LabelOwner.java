package app.battleship;

/**
 * Owner of TaggedLabel options.
 */
public interface LabelOwner {
}
