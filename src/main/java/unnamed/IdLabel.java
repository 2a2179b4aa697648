/*
 * Pairs an integer code with a label, read back through static accessors; the ChoiceField argument
 * is not kept.
 */
package unnamed;

public final class IdLabel {
    private int code;
    private String label;

    public IdLabel(ChoiceField field, int code, String label) {
        this.code = code;
        this.label = label;
    }

    static int getCode(IdLabel idLabel) {
        return idLabel.code;
    }

    static String getLabel(IdLabel idLabel) {
        return idLabel.label;
    }
}
