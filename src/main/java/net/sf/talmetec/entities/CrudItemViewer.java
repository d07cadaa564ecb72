package net.sf.talmetec.entities;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * Formatting is switched off, so super.showValue returns early and the text set in layout or code
 * is left as it is.
 */
public class CrudItemViewer extends MyTextViewer<Object> {

	public CrudItemViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final boolean isFormatEnabled() {
		return false;
	}

	@Override
	public final void showValue(Class valueType, Object value) {
		super.showValue(valueType, value);
		try {
			// no list is ever loaded here, so this lookup always fails and is only logged
			ArrayList list = null;
			list.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
