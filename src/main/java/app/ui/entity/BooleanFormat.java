/*
 * Writes and reads Boolean values as text through java.text.Format, so a Boolean column can be
 * formatted like other value types.
 */
package app.ui.entity;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/** Formats a Boolean as "true"/"false" and reads either word back (case ignored). */
public final class BooleanFormat extends Format {
    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        // String.valueOf writes null as the text "null".
        return toAppendTo.append(String.valueOf(obj));
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        String rest = source.substring(pos.getIndex());
        for (Boolean value : new Boolean[]{Boolean.TRUE, Boolean.FALSE}) {
            String word = value.toString();
            // Only the start of the remaining text must match, so "TRUE;x" read from index 0 gives
            // TRUE and moves the index to 4.
            if (rest.regionMatches(true, 0, word, 0, word.length())) {
                pos.setIndex(pos.getIndex() + word.length());
                return value;
            }
        }
        // On failure the index stays where it was, which makes Format.parseObject(String) throw a
        // ParseException.
        pos.setErrorIndex(pos.getIndex());
        return null;
    }
}
