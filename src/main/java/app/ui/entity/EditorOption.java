/*
 * Options that change how the entity editing form is displayed.
 */
package app.ui.entity;

public enum EditorOption {
    HideActionBar
}
