/*
 * Copies a BooleanEditor's checked state into its column as the user toggles it.
 */
package entity;

import android.content.Context;
import android.widget.CompoundButton;

import net.sf.talmetec.entities.BooleanEditor;

/** Stores the checked state of a BooleanEditor in its column. */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final BooleanEditor editor;
    public final Context context;

    public CheckedChangeListener(BooleanEditor editor, Context context) {
        this.editor = editor;
        this.context = context;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // The editor keeps the state even when unbound.
        editor.value = checked;
        if (editor.binding != null) {
            // Only a bound editor writes through to its column.
            editor.binding.setValue(checked);
        }
    }
}
