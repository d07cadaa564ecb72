/*
 * An edit-text editor for one column. bindValue shows the value formatted for its type and picks a
 * keyboard from the column's value type. For columns typed exactly Time or Date, it replaces
 * typing with a picker opened on click. parseValue reads the text back into the requested type
 * through a TypeConverter format. Both constructors set the same medium text appearance and add a
 * TextChangeListener.
 */
package net.sf.talmetec.entities;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import app.reader.DateTimePickerListener;

import androidx.appcompat.widget.AppCompatEditText;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.Format;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import app.ui.entity.Column;
import app.ui.entity.TypeConverter;
import app.ui.entity.TextChangeListener;
import app.ui.entity.TimeSetListener;
import app.ui.entity.DateSetListener;
import app.ui.entity.EditorWidget;

public class MyTextEditor<T> extends AppCompatEditText implements EditorWidget {
	public Column binding;
	
	public MyTextEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		this.addTextChangedListener(new TextChangeListener(this, context));
	}

	
	@Override
	public final boolean isValid() {
		return true;
	}

	/**
	 * Trimmed empty text gives null. Otherwise the text is parsed by the format for valueType when
	 * one exists and then converted; with no format, the raw string is converted. For blank input
	 * "  " the result is null, and no format is looked up.
	 */
	public final Object parseValue(Class valueType) throws ParseException {
		Object inputValue = this.getText().toString().trim();
		if (((String) inputValue).length() == 0) {
			inputValue = null;
		}
		if (inputValue == null) {
			return null;
		} else {
			Format format = TypeConverter.getFormat(valueType, Locale.getDefault());
			if (format != null) {
				Object parsedValue;
				try {
					parsedValue = format.parseObject((String) inputValue);
				} catch (ParseException parseException) {
					// Rethrows with the input and the format's class name in the message, keeping
					// the original error offset.
					ParseException pe = new ParseException("Unable to decode " + inputValue + " with " + format.getClass().getSimpleName(),
							parseException.getErrorOffset());
					throw pe;
				}
				return TypeConverter.convert(valueType, parsedValue);
			} else
				return TypeConverter.convert(valueType, inputValue);
		}
	}

	@Override
	public final void bindValue(final Column binding, Class valueType, Object value) {
		this.binding = binding;
		this.showValue(valueType, value);

		binding.getAttributes();
		int minEms = 5;
		this.setMinEms(minEms);
		// the keyboard follows the bound column's type
		Class boundType = binding.valueType;
		int inputType;
		// Order matters: java.sql.Timestamp and Time both extend java.util.Date, so they must be
		// tested before Date or they would get the date-only keyboard. The primitive classes
		// double, float, int and long match only themselves.
		if (Timestamp.class.isAssignableFrom(boundType))
			inputType = InputType.TYPE_CLASS_DATETIME;
		else if (Time.class.isAssignableFrom(boundType))
			inputType = InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME;
		else if (Date.class.isAssignableFrom(boundType))
			inputType = InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE;
		else if (BigDecimal.class.isAssignableFrom(boundType) || Double.class.isAssignableFrom(boundType)
				|| Float.class.isAssignableFrom(boundType) || double.class.isAssignableFrom(boundType)
				|| float.class.isAssignableFrom(boundType))
			inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
		else if (int.class.isAssignableFrom(boundType) || long.class.isAssignableFrom(boundType)
				|| Integer.class.isAssignableFrom(boundType) || Long.class.isAssignableFrom(boundType))
			inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
		else
			inputType = InputType.TYPE_CLASS_TEXT;
		this.setInputType(inputType);

		// This test uses equals, not isAssignableFrom, so Timestamp and other Date subclasses keep
		// the typed keyboard. Making the view non-focusable keeps the soft keyboard from opening,
		// so a click opens the picker instead.
		if (Time.class.equals(boundType)) {
			this.setFocusable(false);
			this.setClickable(true);
			TimeSetListener action = new TimeSetListener(this, binding);
			this.setOnClickListener(new DateTimePickerListener(this, binding, action, 1));
		} else if (Date.class.equals(boundType)) {
			this.setFocusable(false);
			this.setClickable(true);
			DateSetListener action = new DateSetListener(this, binding);
			this.setOnClickListener(new DateTimePickerListener(this, binding, action, 2));
		}
	}

	public final void showValue(Class valueType, Object value) {
		if (value == null)
			this.setText("");
		else {
			// A null value shows as empty text; with no format, the value's string form is shown.
			Format format = TypeConverter.getFormat(valueType, Locale.getDefault());
			if (format != null)
				this.setText(format.format(value));
			else
				this.setText(value + "");
		}
	}

	@Override
	public final void reset() {
	}

	public MyTextEditor(Context context) {
		super(context, null);
		this.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		this.addTextChangedListener(new TextChangeListener(this, context));
	}
	
}
