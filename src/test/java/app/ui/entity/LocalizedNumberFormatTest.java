/*
 * Plain JUnit checks of LocalizedNumberFormat, with no Android runtime: parsing must consume the
 * whole input or nothing, and text it formats must parse back.
 */
package app.ui.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.ParsePosition;
import java.util.Locale;
import org.junit.Test;

/** The number editors parse what the user typed through LocalizedNumberFormat. */
public class LocalizedNumberFormatTest {

    @Test
    public void parsesWholeInputOnlyWithFrenchDecimalPoint() {
        LocalizedNumberFormat french = new LocalizedNumberFormat(Locale.FRENCH);
        ParsePosition position = new ParsePosition(0);
        // Worked case: in French, spaces around and inside the number are accepted and the point
        // reads as decimal, giving 1234.5; the index moves to 9, the full length of the input.
        assertEquals(1234.5, ((Number) french.parseObject(" 1 234.5 ", position)).doubleValue(), 0);
        assertEquals(9, position.getIndex());

        ParsePosition rejected = new ParsePosition(0);
        // The trailing x makes the whole input fail: the result is null and the index stays at 0.
        assertNull(new LocalizedNumberFormat(Locale.ENGLISH).parseObject("12x", rejected));
        assertEquals(0, rejected.getIndex());
    }

    @Test
    public void formatsInItsOwnLocaleSoTheTextParsesBack() throws Exception {
        Locale device = Locale.getDefault();
        // The default locale is set to US so that formatting in the default locale instead of
        // French would show up; it is restored in finally.
        Locale.setDefault(Locale.US);
        try {
            LocalizedNumberFormat french = new LocalizedNumberFormat(Locale.FRENCH);
            assertEquals(1234.5, ((Number) french.parseObject(french.format(1234.5))).doubleValue(), 0);
        } finally {
            Locale.setDefault(device);
        }
    }
}
