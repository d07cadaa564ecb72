/*
 * Checks the reader's finer rules. The go-to dialog is filled with several fields at once, to see
 * which field decides the target. A tap off the verses clears the selection, and invert must turn
 * the page into an inverted grey. A second test turns on full screen, then pinches the page open
 * with two fingers and pans it with one. It compares the page's bitmap rect before and after.
 */
package com.welvetra.mquran.reader;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import app.reader.PageView;
import app.reader.PlaybackController;
import com.welvetra.mquran.Launcher;
import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The reader's rules: which go-to field wins, a tap off the verses, invert, full screen, pinch zoom and pan. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderRulesTest {

    /**
     * Opens go-to and fills fields from pairs of (field id, value). An odd number of arguments
     * would read past the end of the array. The positive button is then clicked and the looper
     * settled so the move has happened before the caller asserts.
     */
    private static void jump(PagesActivity reader, int... fieldsAndValues) throws Exception {
        assertTrue(Reader.menu(reader).performIdentifierAction(R.id.menu_goto, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < fieldsAndValues.length; i += 2)
            ((EditText) dialog.findViewById(fieldsAndValues[i])).setText("" + fieldsAndValues[i + 1]);
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        Launcher.settle();
    }

    @Test
    public void goToFieldsTapOffTheVersesAndInvert() throws Exception {
        PagesActivity reader = Reader.open("V1_1");
        PlaybackController controller = PlaybackController.getInstance();
        // Chapter 1 verse 1 alone would lead to page 0, so landing on page 2 shows that the page
        // field wins over chapter and verse.
        jump(reader, R.id.gotoPage, 2, R.id.gotoChapter, 1, R.id.gotoVerse, 1);
        assertEquals("the page field wins", 2, controller.currentPage.number);
        // Part 2, quarter 3 leads to page 3 and selects verse 3/1, the place where that quarter
        // starts.
        jump(reader, R.id.gotoPart, 2, R.id.gotoQuarter, 3);
        assertEquals("part 2's third quarter starts at chapter 3", 3, controller.currentPage.number);
        assertEquals("3/1", Reader.name(controller.currentSeparator));

        PageView page = Reader.page();
        // (2, 2) is the page's top-left corner, away from every verse rect; the tap clears
        // currentSeparator and hides the verse toolbar.
        Reader.touch(page, new float[]{2, 2}, 0);
        assertNull("a tap off the verses clears the selection", controller.currentSeparator);
        assertEquals(View.GONE, reader.rightDrawer.getVisibility());

        // The pixel is read from the page's own pageBitmap before and after invert, so the check
        // does not depend on what else is drawn over it.
        int before = page.pageBitmap.getPixel(100, 100);
        assertTrue(reader.findViewById(R.id.invertDisplay).performClick());
        int after = page.pageBitmap.getPixel(100, 100);
        assertEquals("grey", Color.red(after), Color.blue(after));
        // The expected value is 255 minus a grey weighted 3:6:1 over red, green and blue, allowing
        // 8 for rounding. A white pixel (255, 255, 255) gives (765 + 1530 + 255) / 10 = 255, so it
        // should become about 0.
        assertEquals("inverted", 255 - (Color.red(before) * 3 + Color.green(before) * 6 + Color.blue(before)) / 10,
                Color.red(after), 8);
    }

    @Test
    public void fullScreenPinchZoomAndPan() throws Exception {
        // The setting "useFullScreenOnPage" is stored before the reader starts, so the window must
        // carry FLAG_FULLSCREEN.
        PagesActivity reader = Reader.open("V1_1", "useFullScreenOnPage");
        assertTrue((reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        PageView page = Reader.page();
        RectF fit = page.getBitmapRect();
        // At fit size the page cannot scroll sideways; this is the baseline for the pan checks
        // below.
        assertFalse(page.canScrollHorizontally(1));
        float y = page.getHeight() / 2f, c = page.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, y, c - 90));
        // The second finger's action carries pointer index 1 in the bits above
        // ACTION_POINTER_INDEX_SHIFT; both fingers start 180 px apart around the centre c.
        page.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y, c - 90, c + 90));
        // Each step moves both fingers 15 px further out; after 4 steps they are at c − 150 and c
        // + 150, 300 px apart. That is about 1.67 times the start, and the check only asks for
        // more than 1.1.
        for (int step = 1; step <= 4; step++)
            page.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, y, c - 90 - 15 * step, c + 90 + 15 * step));
        page.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y, c - 150, c + 150));
        page.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, y, c - 150));
        RectF zoomed = page.getBitmapRect();
        assertTrue("pinched open: " + zoomed, zoomed.width() > fit.width() * 1.1f);
        assertTrue("zoomed in, a sideways drag pans the page", page.canScrollHorizontally(1) && page.canScrollHorizontally(-1));

        // A one-finger drag of 40 px to the right, in 10 px steps, must move the zoomed page's
        // left edge by about 40 px; 15 px is allowed.
        page.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, y, c));
        for (int step = 1; step <= 4; step++) page.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, y, c + 10 * step));
        page.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, y, c + 40));
        assertEquals("panned right", zoomed.left + 40, page.getBitmapRect().left, 15);
    }

    /** A touch event with one finger per x, all at height y. */
    private static MotionEvent event(long down, int action, float y, float... xs) {
        // Each finger gets the id of its index, the finger tool type, full pressure and a fixed
        // size; all fingers share height y.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Every event built here carries the gesture's down time, with the current uptime as event
        // time; the pointer count equals the number of x values given.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
