/*
 * Round-trips every position kind through its text form and through a Parcel, as intents and data
 * files carry them. `Position.parse` picks the subclass from the leading letter, `toText` must
 * give back the same text, and the parcel creator must rebuild the same class and kind. A Note
 * entity is also sent through a parcel, to check that its title and its linked position survive
 * together.
 */
package app.quran.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.os.Parcelable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The position text (kind letter + numbers) and the parcel creators, as intents and the data files carry them. */
@RunWith(RobolectricTestRunner.class)
public class PositionTest {

    /**
     * Writes the value with its creator, rewinds to position 0 so the read starts at what was
     * written, and reads it back with the test's class loader. The parcel is recycled in the
     * finally block even when the read throws.
     */
    static Parcelable throughParcel(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(value, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(PositionTest.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void everyKindSurvivesTextAndParcel() {
        // Each kind appears in its short form and its range form (two or four numbers), paired
        // with the class the parser must choose. "B" has only the single form here.
        Object[][] cases = {
                {"G3", PagePosition.class}, {"G3_4", PagePosition.class},
                {"V2_5", PhrasePosition.class}, {"V2_5_3_1", PhrasePosition.class},
                {"C2", ChapterPosition.class}, {"C1_3", ChapterPosition.class},
                {"J2", PartPosition.class}, {"J1_2", PartPosition.class},
                {"Q2_3", QuarterPosition.class}, {"Q1_2_2_4", QuarterPosition.class},
                {"B7", Bookmarked.class}};
        for (Object[] c : cases) {
            Position position = Position.parse((String) c[0]);
            // The text is the message, so a failure names the case that chose the wrong class.
            assertEquals((String) c[0], c[1], position.getClass());
            assertEquals(c[0], position.toText());
            Position back = (Position) throughParcel(position);
            assertEquals(c[1], back.getClass());
            assertEquals(c[0], back.toText());
            // The kind field must survive the parcel as well as the class and the text.
            assertEquals(position.kind, back.kind);
        }
        // the built positions write the same letters the parser reads
        assertEquals("V2_3", Position.ofVerse(2, 3).toText());
        assertEquals("V2_3_2_6", Position.ofVerseRange(2, 3, 2, 6).toText());
        assertEquals("Q2_1", Position.ofQuarter(2, 1).toText());
        // an unknown letter, and P (the similar-verse mark suffix), are no kind
        assertNull(Position.parse("X3"));
        assertNull(Position.parse("P3"));
    }

    @Test
    public void anEntityCarriesItsPositionThroughTheParcel() {
        // A note built around a verse position, with its title set through the title's setter.
        Note note = new Note(Position.ofVerse(2, 3));
        note.title.setValue("Evening");
        Note back = (Note) throughParcel(note);
        assertEquals("Evening", back.title.value);
        // The link is rebuilt as the same PhrasePosition class, not just an equal text.
        assertEquals(PhrasePosition.class, back.link.value.getClass());
        assertEquals("V2_3", back.link.value.toString());
    }
}
