/*
 * After every edit, parses the editor's text into the bound column's value type and stores the
 * result in the column.
 */
package app.ui.entity;

import android.content.Context;
import android.support.v4.media.AppHelpers;
import android.text.Editable;
import android.text.TextWatcher;

import net.sf.talmetec.entities.MyTextEditor;

public final class TextChangeListener implements TextWatcher {
    public final MyTextEditor editor;
    public final Context context;
    
    public TextChangeListener(MyTextEditor editor, Context context) {
        this.editor = editor;
        this.context = context;
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        try {
            // Parsing happens before setValue, so text that fails to parse leaves the column's
            // previous value untouched and only shows the exception as a toast.
            Object newValue = editor.parseValue(editor.binding.valueType);
            Object old = editor.binding.value;
            editor.binding.setValue(newValue);
            // The parent and table name are looked up only when the parsed value differs from the
            // old one.
            if (! AppHelpers.equal(old, newValue)) {
                Object parent = editor.binding.getAttributes() != null? editor.binding.getAttributes().getParent():null;
                String tablename = editor.binding.table.getName();
            }
        } catch(Exception ex) {
            String message = ex.toString();
            AppHelpers.toast(1, context, message, ex, 1);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
