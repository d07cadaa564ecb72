/*
 * Colour editor bound to one Column. COLORS gives the fixed swatches, each a 32dp square whose tag
 * is its colour. bindValue must run first: it stores the column, adds a swatch for an unlisted
 * colour and dims every swatch but the chosen one. onClick writes the tapped colour to that
 * column, and reset redraws from the column's value.
 */
package app.ui.entity;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Edits an Integer colour column: a row of colour swatches (plus the stored colour when it is not
 * among them); tapping one stores its colour, tapping the chosen one again clears the value.
 */
public class ValueEncoder extends LinearLayout implements EditorWidget, View.OnClickListener {
    public static final int[] COLORS = {0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047, 0xFF00ACC1,
            0xFF1E88E5, 0xFF8E24AA, 0xFF6D4C41, 0xFF757575, Color.BLACK, Color.WHITE};
    public Column binding;

    public ValueEncoder(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        for (int color : COLORS) {
            addSwatch(color);
        }
    }

    private void addSwatch(Integer color) {
        // 32 is in density-independent units: at density 2.0 a swatch is 64 pixels wide.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        View swatch = new View(getContext());
        swatch.setBackgroundColor(color);
        swatch.setTag(color);
        swatch.setOnClickListener(this);
        LayoutParams lp = new LayoutParams(size, size);
        // The margins are raw pixels, not scaled by density.
        lp.setMargins(2, 2, 2, 2);
        addView(swatch, lp);
    }

    @Override
    public void bindValue(Column column, Class valueType, Object value) {
        binding = column;
        // findViewWithTag matches by equals, so a colour already on a swatch finds it and is never
        // added twice.
        if (value != null && findViewWithTag(value) == null) {
            // a colour stored from elsewhere gets its own swatch
            addSwatch((Integer) value);
        }
        showSelection((Integer) value);
    }

    private void showSelection(Integer value) {
        for (int i = 0; i < getChildCount(); i++) {
            View swatch = getChildAt(i);
            // A null value shows every swatch at full opacity; otherwise only the matching one
            // stays at 1 and the rest drop to 0.3.
            swatch.setAlpha(value == null || value.equals(swatch.getTag()) ? 1f : 0.3f);
        }
    }

    @Override
    public void onClick(View swatch) {
        Integer color = (Integer) swatch.getTag();
        // Tapping the current colour again sets the column to null.
        if (color.equals(binding.value)) {
            color = null;
        }
        binding.setValue(color);
        showSelection(color);
    }

    @Override
    public void setHint(CharSequence hint) {
    }

    @Override
    public void reset() {
        showSelection((Integer) binding.value);
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
