/*
 * Displays an Integer colour as its own background and as hexadecimal text.
 */
package app.ui.entity;

import android.content.Context;

import net.sf.talmetec.entities.MyTextViewer;

/** Shows an Integer colour column: the colour as background and its #AARRGGBB text. */
public class ValueDecoder extends MyTextViewer<Integer> {

    public ValueDecoder(Context context) {
        super(context);
    }

    @Override
    public void showValue(Class valueType, Object value) {
        if (value == null) {
            // No value clears the text and uses colour 0, a transparent background.
            setText("");
            setBackgroundColor(0);
        } else {
            int color = (Integer) value;
            // %08X prints the int's 32 bits, so Color.BLACK, -16777216, reads "#FF000000".
            setText(String.format("#%08X", color));
            setBackgroundColor(color);
        }
    }
}
