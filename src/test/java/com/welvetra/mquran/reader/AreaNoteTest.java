/*
 * Checks that a coloured area dragged over two verses becomes a saved note that shows on the page
 * and opens for editing on a long press. It starts the reader through the Reader helper and
 * long-presses a verse to show the verse toolbar. It then turns on area editing, drags from verse
 * 1/1 to 1/2 and saves. The note editor the reader asks for is run by hand and its result is
 * handed back to the reader. Finally it compares pixels before and after, and long-presses the
 * area to check which note the reader opens.
 */
package com.welvetra.mquran.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import app.quran.position.Note;
import app.reader.PageView;
import com.welvetra.mquran.EditNoteActivity;
import com.welvetra.mquran.Launcher;
import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.R;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** A colour area dragged over two lines, saved as a note, drawn on the page; a long press on it edits it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AreaNoteTest {

    @Test
    public void areaNoteSavedDrawnAndOpened() throws Exception {
        PagesActivity reader = Reader.open("V1_3");
        PageView page = Reader.page();
        // 700 ms keeps the finger down long enough to count as a long press, which is what makes
        // the verse toolbar (rightDrawer) visible.
        Reader.touch(page, Reader.pointOf(page, "1/5"), 700);
        assertEquals("a long press shows the verse toolbar", View.VISIBLE, reader.rightDrawer.getVisibility());
        // Both points and the "before" bitmap are taken before edit mode starts, so the later
        // pixel compare sees only the change made by the saved area.
        float[] from = Reader.pointOf(page, "1/1"), to = Reader.pointOf(page, "1/2");
        Bitmap before = Reader.draw(page);

        // The edit button only works while the toolbar is shown, and it must start an action mode,
        // because the save action further down is looked up in that mode's menu.
        assertTrue(reader.findViewById(R.id.menu_edit2).performClick());
        assertNotNull(reader.actionMode);
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t, so the page reads them as one drag from the
        // centre of 1/1 to the centre of 1/2.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, to[0], to[1], 0));
        assertTrue(reader.actionMode.getMenu().performIdentifierAction(R.id.menu_area_save, 0));
        ShadowActivity.IntentForResult asked = shadowOf(reader).getNextStartedActivityForResult();
        // 5484 is the request code the reader gives when it asks the editor for a new area note;
        // the later long press uses 5485, which marks that an existing note is being opened.
        assertEquals(5484, asked.requestCode);
        // The editor is built from the very intent the reader started, so it receives whatever
        // note data the reader put in. Its result is passed back with receiveResult, as the system
        // would return it.
        EditNoteActivity editor = Robolectric.buildActivity(EditNoteActivity.class, asked.intent).setup().get();
        ((EditText) editor.findViewById(R.id.editTextTitle)).setText("Two lines");
        assertTrue(editor.findViewById(R.id.buttonSave).performClick());
        shadowOf(reader).receiveResult(asked.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Finishing the action mode and settling the looper leave edit mode; the asserts below
        // then expect actionMode cleared and selectionMode back at 1.
        reader.actionMode.finish();
        Launcher.settle();

        assertNull(reader.actionMode);
        assertEquals(1, page.selectionMode);
        Note note = null;
        RectF area = null;
        // The loop keeps the last entry and its first rect. Exactly one note is expected here; if
        // the map were empty, note would stay null and the next line would throw.
        for (Object e : page.annotationRects.entrySet()) {
            note = (Note) ((Map.Entry) e).getKey();
            area = (RectF) ((List) ((Map.Entry) e).getValue()).get(0);
        }
        assertEquals("Two lines", note.title.value);
        Bitmap after = Reader.draw(page);
        float[] p = {area.centerX(), area.centerY()};
        assertNotEquals("the area is drawn over the page", before.getPixel((int) p[0], (int) p[1]), after.getPixel((int) p[0], (int) p[1]));

        // A long press on the area's centre must open the editor again, this time with request
        // code 5485 and the saved note in the "NOTE" extra.
        Reader.touch(page, p, 700);
        asked = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(5485, asked.requestCode);
        assertEquals("Two lines", ((Note) asked.intent.getParcelableExtra("NOTE")).title.value);
    }
}
