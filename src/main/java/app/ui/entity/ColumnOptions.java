/*
 * Per-column settings read by the entity layer when it creates tables, lists rows and builds edit
 * forms; every flag starts false and every reference null.
 */
package app.ui.entity;

/**
 * How a column is stored, listed and edited. Only the flags that an entity sets differ from the
 * defaults.
 */
public class ColumnOptions {
    /** Stored flags: the id column is the table's INTEGER PRIMARY KEY, indexed columns get an index. */
    public boolean primaryKey;
    public boolean indexed;
    public boolean notNull;
    /** Shown in the list rows and searched by the list filter. */
    public boolean visible;
    public boolean searchable;
    /** Left out of the edit form. */
    public boolean hidden;
    /** Editor and viewer widget classes (EditorWidget), built by DatabaseManager.widgetFactory. */
    public Class valueEncoder;
    public Class valueDecoder;
    /** Fixed values offered by a spinner, with their icons and the spinner kind. */
    public Object[] choices;
    /**
     * Icons for the choices, matched by position.
     */
    public int[] resourceIds;
    public int choiceCount;

    /**
     * Always null here.
     */
    public Object getParent() {
        return null;
    }
}
