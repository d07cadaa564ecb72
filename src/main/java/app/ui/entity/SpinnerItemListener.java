package app.ui.entity;

import android.content.Context;
import android.support.v4.media.AppUtils;
import android.view.View;
import android.widget.AdapterView;

import bookmark.BookmarkItem;
import fragment.HostActivity;
import net.sf.talmetec.entities.MySpinnerEditor;

/**
 * Copies the selected spinner row into the editor's column.
 */
public final class SpinnerItemListener implements AdapterView.OnItemSelectedListener {
    public final Context context;
    public final MySpinnerEditor editor;
    
    public SpinnerItemListener(MySpinnerEditor editor, HostActivity context) {
        this.editor = editor;
        this.context = context;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View view, int selectedItem, long arg3) {
        // A row without a BookmarkItem tag clears the value. Otherwise the tag's realValue is
        // stored, not the row position.
        BookmarkItem tag = (BookmarkItem) view.getTag();
        try {
            // The old value is read before setValue so the change check compares against it.
            Object old = editor.column.value;
            if (tag != null) {
                Object value = tag.realValue;
                editor.selectedValue = value;
                editor.column.setValue(value);
                if (! AppUtils.valuesEqual(old, value)) {
                    Object parent = editor.column.getAttributes() != null? editor.column.getAttributes().getParent():null;
                    String tablename = editor.column.table.getName();
                }
            } else {
                editor.selectedValue = null;
                editor.column.setValue(null);
                if (! AppUtils.valuesEqual(old, null)) {
                    Object parent = editor.column.getAttributes() != null? editor.column.getAttributes().getParent():null;
                    String tablename = editor.column.table.getName();
                }
            }
        } catch (Exception ex) {
            // Failures are logged with the context; the selection callback never throws.
            String message = ex.toString();
            AppUtils.logError(1, context, message, ex, 1);
        }

    }

    /**
     * Leaves the current value unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

}
