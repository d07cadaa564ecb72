/*
 * Shared helpers for the reader tests: they start the app and the page reader, find verses on the
 * shown page, and send touches. open must run first, because page() reads the page view that the
 * running reader registered with the PlaybackController singleton. The other helpers work on views
 * taken from that reader. touch and the tests settle the main looper after each action, so that
 * posted work has run before anything is asserted.
 */
package com.welvetra.mquran.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import app.index.Ayah;
import app.quran.position.Position;
import app.reader.PageView;
import app.reader.PlaybackController;
import com.welvetra.mquran.Launcher;
import com.welvetra.mquran.MainActivity;
import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.screens.Screens;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** Opens the page reader the way the app does and touches its pages the way a user does. */
final class Reader {
    private Reader() {
    }

    /** Starts the app from the launcher (with the sample expansion file loaded), then the reader at position text. */
    static PagesActivity open(String position) throws Exception {
        return open(position, null);
    }

    /** The same, with the boolean setting onSetting (if any) turned on before the reader starts. */
    static PagesActivity open(String position, String onSetting) throws Exception {
        // Loads the expansion data the pages are drawn from; without it the reader has no page to
        // show.
        Screens.startWithExpansion();
        // The setting is stored before the activity is built, so the reader reads it already set
        // during its own setup.
        if (onSetting != null) app.database.AppPreferences.getInstance().putBoolean(onSetting, Boolean.TRUE);
        PagesActivity reader = Robolectric.buildActivity(PagesActivity.class,
                new Intent().putExtra("MOVE_TO", Position.parse(position))).setup().get();
        Launcher.settle();
        while (shadowOf(reader).getNextStartedActivity() != null) ; // the start's own screens (help)
        return reader;
    }

    static PageView page() {
        // Always asks the controller for the current page view, so callers must fetch it again
        // after a page turn or jump instead of keeping an old one.
        return PlaybackController.getInstance().getCurrentPageView();
    }

    /** "chapter/verse" of a verse entry (Ayah.verse holds the chapter). */
    static String name(Ayah ayah) {
        // Because of that swap, an Ayah with verse 2 and chapter 11 becomes "2/11", read as
        // chapter 2, verse 11; null gives null.
        return ayah == null ? null : ayah.verse + "/" + ayah.chapter;
    }

    /** The centre of the last line rect of the verse chapter/verse on the shown page. */
    static float[] pointOf(PageView page, String verse) {
        for (Object e : page.verseRects.entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            if (verse.equals(name((Ayah) entry.getKey()))) {
                List rects = (List) entry.getValue();
                // A verse can span several lines, each with its own rect; the last one is used, so
                // the point falls on the verse's final line.
                RectF r = (RectF) rects.get(rects.size() - 1);
                return new float[]{r.centerX(), r.centerY()};
            }
        }
        // Failing with an AssertionError turns a verse missing from the page into a test failure
        // with a message, not a null pointer later.
        throw new AssertionError("verse " + verse + " is not on the page");
    }

    /** A finger put down at (x, y), held for holdMillis, then lifted. */
    static void touch(View view, float[] p, long holdMillis) throws Exception {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        // Advancing the main looper by holdMillis runs the delayed callbacks between down and up;
        // 700 gives a long press, while 0 skips this and gives a plain tap.
        if (holdMillis > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        // The up event reuses the down time t, so both events belong to the same gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p[0], p[1], 0));
        Launcher.settle();
    }

    /** The action bar's menu, as the user touches it. */
    static android.view.Menu menu(Activity activity) {
        // Reads the menu from the toolbar at androidx.appcompat.R.id.action_bar, so items are
        // reached through the same views the user touches.
        return ((androidx.appcompat.widget.Toolbar) activity.getWindow().getDecorView()
                .findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    /** Lays the window out at phone size, so lists have their rows. */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Measures at exactly 480 by 800 and lays out at that size, which gives the window a
        // phone-sized area to fill.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The view as drawn on screen. */
    static Bitmap draw(View view) {
        // The bitmap takes the view's current size, so the view must already be laid out; a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
