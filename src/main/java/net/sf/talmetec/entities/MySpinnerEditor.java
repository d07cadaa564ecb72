/*
 * A spinner editor whose options populate builds from parallel arrays of values, codes and titles,
 * with the current value repeated at the top in italics. addOption turns each value into a
 * BookmarkItem, and the list goes to a BookmarkAdapter, with a SpinnerItemListener for selections.
 * bindValue only records the column and value and does not refill the list.
 */
package net.sf.talmetec.entities;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;

import app.bookmark.BookmarkItem;
import app.bookmark.BookmarkAdapter;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import app.ui.entity.Column;
import app.ui.entity.SpinnerItemListener;
import app.ui.entity.EditorWidget;

public class MySpinnerEditor<T> extends AppCompatSpinner implements EditorWidget {
	public Column binding;
	public Object selectedValue;
	
	public MySpinnerEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Items are keyed by the value's hashCode, or 0 for null. For kinds 1, 2 and 5 the code is
	 * kept, and a null value becomes an item with an empty title and value 0. Other kinds always
	 * store code 0. With skipNull set, a null value adds nothing.
	 */
	public static void addOption(int kind, ArrayList options, int code, Object value, CharSequence title, boolean skipNull) {
		if (skipNull && value == null)
			return;
		int hashcode = 0;
		if (value != null)
			hashcode = value.hashCode();
		if (kind == 1 || kind == 2 || kind == 5) {
			if (value == null)
				options.add(new BookmarkItem(hashcode, "", 0, Integer.valueOf(0)));
			else
				options.add(new BookmarkItem(hashcode, title, code, value));
		} else
			options.add(new BookmarkItem(hashcode, title, 0, value));
	}
	
    @Override
    public final boolean isValid() {
        return true;
    }
    
    @Override
    public final void bindValue(Column binding, Class valueType, Object value) {
		this.binding = binding;
		this.selectedValue = value;
	}
	
    @Override
    public final void reset() {
    }
    
    public final void populate(FragmentActivity activity, int[] codes, Object[] values, CharSequence[] titles, 
    		int kind, final Object selectedValue, boolean skipNull) {
		this.selectedValue = selectedValue;
		ArrayList options = new ArrayList();
		// Stays 0 when codes is null or no value matches.
		int selectedCode = 0;
		
		// When several entries match, the last one wins. codes and titles must be at least
		// values.length long.
		if (codes != null)
			for (int i = 0; i < values.length; i++)
				if (values[i].equals(selectedValue))
					selectedCode = codes[i];
		CharSequence selectedLabel = null;
		{
			if (titles != null) {
				for (int i = 0; i < values.length; i++)
					if (values[i].equals(selectedValue))
						selectedLabel = titles[i];
			}
			// With no matching title, the label falls back to the value's text.
			if(this.selectedValue!=null && null==selectedLabel) {
				selectedLabel = String.valueOf(this.selectedValue);
			}
			// The current value goes first in italics, and setSelection(0) picks it. It appears
			// again in the plain list below. For values {"a","b"} with "b"
			// selected, the options are <i>b</i>, a, b.
			addOption(kind, options, selectedCode, selectedValue, Html.fromHtml("<i>" + selectedLabel + "</i>"), skipNull);
		}
		
		for (int i = 0; i < values.length; i++) {
			Object value = values[i];
			CharSequence title = titles != null ? titles[i] : String.valueOf(value);
			addOption(kind, options, codes != null ? codes[i] : 0, value, title, skipNull);
		}
		setAdapter(new BookmarkAdapter(activity, options, kind));
		// When selectedValue is null and skipNull is set, no italic entry exists, so index 0 is
		// the first plain value instead.
		setSelection(0);
		setOnItemSelectedListener(new SpinnerItemListener(this, activity));
	}

	@Override
	public void setHint(CharSequence hint) {
	}
	
	public void setHint(int resid) {
	}


}
