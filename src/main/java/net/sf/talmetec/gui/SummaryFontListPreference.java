/*
 * A list preference whose summary is drawn in the font it currently selects, loaded from the app's
 * assets.
 */
package net.sf.talmetec.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class SummaryFontListPreference extends ListPreference {

	public SummaryFontListPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public SummaryFontListPreference(final Context context) {
		super(context);
	}

	@Override
public final void onBindView(final View view) {
		super.onBindView(view);

		final TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
		final String name = getValue();
		// A blank or null value keeps the default typeface; a value such as "a.ttf" loads
		// "fonts/a.ttf", and a missing or unreadable asset only prints a trace.
		if (name != null && name.trim().length() > 0) {
			final String fTypeabsPath = "fonts/" + name;
			try {
				final Typeface fonttype = Typeface.createFromAsset(getContext().getAssets(), fTypeabsPath);
				summaryView.setTypeface(fonttype);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		// フォントサイズ変更
		summaryView.setTextSize(30);
	}
}
