/*
 * A check box editor for a bound column's boolean value: bindValue stores the column and value and
 * sets the checked state, and changes go to a CheckedChangeListener built in the constructor. It
 * always reports itself valid and ignores gravity and reset.
 */
package net.sf.talmetec.entities;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import entity.CheckedChangeListener;
import app.ui.entity.Column;
import app.ui.entity.EditorWidget;

public class BooleanEditor extends AppCompatCheckBox implements EditorWidget {
	public Column binding;
	public Boolean value;

	public BooleanEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnCheckedChangeListener(new CheckedChangeListener(this, context));
	}

	@Override
	public final boolean isValid() {
		return true;
	}

	@Override
	public void setGravity(int gravity) {
	}

	@Override
	public final void reset() {
	}

	@Override
	public final void bindValue(final Column binding, final Class valueType, final Object value) {
		this.binding=binding;
		// A null value shows as unchecked and is stored as false, so value is never null after
		// bindValue.
		if(value==null) this.value=false;
		else this.value=(Boolean) value;
		setChecked(this.value);
	}
	
	
}
