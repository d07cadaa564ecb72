/*
 * Copies the spinner's selection into the editor's bound column. The selected BookmarkItem's data
 * becomes both the editor's selectedValue and the column value, and an empty selection sets both
 * to null.
 */
package app.ui.entity;

import android.content.Context;
import android.support.v4.media.AppHelpers;
import android.view.View;
import android.widget.AdapterView;

import app.bookmark.BookmarkItem;
import androidx.fragment.app.FragmentActivity;
import net.sf.talmetec.entities.MySpinnerEditor;

public final class SpinnerItemListener implements AdapterView.OnItemSelectedListener {
    public final Context context;
    public final MySpinnerEditor editor;
    
    public SpinnerItemListener(MySpinnerEditor editor, FragmentActivity context) {
        this.editor = editor;
        this.context = context;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View view, int selectedItem, long arg3) {
        // Items are cast to BookmarkItem, so the spinner's adapter must hold BookmarkItem entries
        // or nulls.
        BookmarkItem tag = (BookmarkItem) arg0.getItemAtPosition(selectedItem);
        try {
            Object old = editor.binding.value;
            if (tag != null) {
                Object value = tag.data;
                editor.selectedValue = value;
                editor.binding.setValue(value);
                // The old value is read before setValue so that a real change can be detected. On
                // a change, the parent (null when the column has no attributes) and the table name
                // are looked up.
                if (! AppHelpers.equal(old, value)) {
                    Object parent = editor.binding.getAttributes() != null? editor.binding.getAttributes().getParent():null;
                    String tablename = editor.binding.table.getName();
                }
            } else {
                editor.selectedValue = null;
                editor.binding.setValue(null);
                if (! AppHelpers.equal(old, null)) {
                    Object parent = editor.binding.getAttributes() != null? editor.binding.getAttributes().getParent():null;
                    String tablename = editor.binding.table.getName();
                }
            }
        } catch (Exception ex) {
            // An exception from setValue or from these lookups is shown as a toast and not
            // rethrown.
            String message = ex.toString();
            AppHelpers.toast(1, context, message, ex, 1);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

}
