package app.ui.entity;

import android.view.ViewGroup;

/**
 * Interprets an Android widget as a way of editing column values
 */
public interface EditorWidget {
    public void bindValue(Column column, Class valueType, Object value);
    public void setHint(CharSequence hint);
    public void setId(int id);
    public void reset();
    /**
     * On save, a widget returning false is reset before the required-column check runs.
     */
    public boolean isValid();
    public void setGravity(int gravity);
    public void setTag(Object tag);
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams);
}
