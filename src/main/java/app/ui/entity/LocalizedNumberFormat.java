/*
 * A Format bound to one locale: it formats with that locale's NumberFormat and parses only text
 * that is a number in full once spaces are removed.
 */
package app.ui.entity;

import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

public final class LocalizedNumberFormat extends Format {

    public final Locale locale;

    public LocalizedNumberFormat(Locale locale) {
        this.locale = locale;
    }

    public final StringBuffer format(Object obj, StringBuffer stringbuffer, FieldPosition fieldposition) {
        String s = NumberFormat.getNumberInstance(locale).format(obj);
        stringbuffer.append(s);
        return stringbuffer;
    }

    public final Object parseObject(String source, ParsePosition parseposition) {
        Number n = null;
        if (source != null) {
            String s = source.trim();
            if (s.length() != 0) {
                s = s.replace(" ", "");
                s = s.replace("\u00a0", "");
                // For French, dots become commas, so "1 234.5" becomes "1234,5" and parses as
                // 1234.5.
                if (locale.getLanguage().equalsIgnoreCase("FR")) {
                    s = s.replace('.', ',');
                }
                NumberFormat format = NumberFormat.getNumberInstance(locale);
                ParsePosition p2 = new ParsePosition(0);
                Number b = (Number) format.parseObject(s, p2);
                // Text with trailing characters, such as "12abc", stops parsing at index 2 and
                // yields null.
                if (s.length() <= p2.getIndex() && p2.getErrorIndex() == -1) {
                    n = b;
                }
            }
        }

        if (n != null) {
            // On success, the caller's position moves to the end of the original, untrimmed text.
            // On failure it is left unchanged.
            parseposition.setIndex(source.length());
        }
        return n;
    }
}
