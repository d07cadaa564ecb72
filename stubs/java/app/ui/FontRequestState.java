package app.ui;

import android.graphics.Typeface;

/**
 * Stands in for the async-font state of appcompat's AppCompatTextHelper, which androidx keeps
 * package-private: whether a font request is still pending, the typeface it gave, and the style
 * to apply. DispatchTask kind 2 (the library's font callback copy) reads it.
 */
public final class FontRequestState {
	public boolean fontPending;
	public Typeface fontTypeface;
	public int fontStyle;
}
