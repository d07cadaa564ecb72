/*
 * Each mode carries whether its rows can be edited.
 */
package directory;

/** How an entity list or form is opened (travels as the "MODE" extra). */
public enum DirectoryMode {
    /** Rows open an editable form. */
    EDIT_DIRECTY(true),
    /** A click on a row returns that entity to the caller. */
    SELECT(false);

    public final boolean editable;

    DirectoryMode(boolean editable) {
        this.editable = editable;
    }
}
