/*
 * A read-only text view that shows a value formatted for its type. bindValue ignores the column
 * and only calls showValue, which subclasses may override. Formatting is off for instances that
 * are ValueDecoders, and then showValue leaves the current text unchanged.
 */
package net.sf.talmetec.entities;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.Format;
import java.util.Locale;

import app.ui.entity.ValueDecoder;
import app.ui.entity.Column;
import app.ui.entity.TypeConverter;
import app.ui.entity.EditorWidget;

/**
 * a text viewer it handles best formats for the type to display
 */
public class MyTextViewer<T> extends AppCompatTextView implements EditorWidget {
	
	public MyTextViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isValid() {
		return true;
	}

	public boolean isFormatEnabled() {
		return !(this instanceof ValueDecoder);
	}

	@Override
	public final void reset() {
		
	}

	@Override
	public final void bindValue(final Column binding, final Class valueType, final Object value) {
		this.showValue(valueType, value);
	}

	public void showValue(Class valueType, Object value) {
		if (!this.isFormatEnabled()) {
			return;
		}
		// A null value clears the text; with no format for valueType, the value's string form is
		// shown, so 42 becomes "42".
		if (value == null)
			this.setText("");
		else {
			Format format = TypeConverter.getFormat(valueType, Locale.getDefault());
			if (format != null)
				this.setText(format.format(value));
			else
				this.setText(value + "");
		}

	}

	public MyTextViewer(Context context) {
		super(context, null);
	}

}
