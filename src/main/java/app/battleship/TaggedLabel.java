/*
 * Pairs an integer code with a label string; both are read only through the package-level static
 * getters.
 */
package app.battleship;

public final class TaggedLabel {
    private int code;

    private String label;

    public TaggedLabel(LabelOwner owner, int code, String label) {
        this.code = code;
        this.label = label;
    }

    static int getCode(TaggedLabel tagged) {
        return tagged.code;
    }

    static String getLabel(TaggedLabel tagged) {
        return tagged.label;
    }
}
