/*
 * Helpers that let the screen tests find and act on views by their visible text. rows lays a list
 * or grid out at a fixed 480 by 4000 px, then collects its child views. withText and containing
 * search a view tree depth-first, the first by exact text and the second by substring. row
 * combines rows and withText to find one row. startWithExpansion and menu launch screens and
 * return what they start, so tests can build the next activity from that result.
 */
package com.welvetra.mquran.screens;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import java.util.ArrayList;
import java.util.List;
import com.welvetra.mquran.Launcher;
import com.welvetra.mquran.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** Finds views the way a user sees them: laid-out rows of a list or grid, and views showing a text. */
public final class Screens {
    /**
     * The class holds static helpers only, so it is never instantiated.
     */
    private Screens() {
    }

    /**
     * Starts the app from the launcher, then puts the sample expansion file in place and lets the main screen reload
     * the data as it does after the download (request 45558), so the search database and similar verses are built.
     */
    public static MainActivity startWithExpansion() throws Exception {
        // Registers an external storage directory so the expansion file can be installed somewhere
        // the app looks.
        ShadowEnvironment.addExternalDir("sdcard");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Launcher.settle();
        Launcher.installObb(main);
        // The result is delivered straight to onActivityResult with a null intent; no activity is
        // started for it.
        main.onActivityResult(45558, Activity.RESULT_OK, null);
        Launcher.settle();
        return main;
    }

    /** Chooses an item of the activity's options menu (on its action bar) and returns the screen it starts. */
    static Intent menu(Activity activity, int item) {
        Toolbar bar = activity.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar);
        // performIdentifierAction returns false when nothing handled the item. Throwing at that
        // point makes the test fail at the menu step, rather than later on a null intent.
        if (!bar.getMenu().performIdentifierAction(item, 0)) throw new AssertionError("menu item not handled");
        return org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** The laid-out children of a list or grid (lays it out at phone size first). */
    static List<View> rows(AbsListView list) {
        View root = list.getRootView();
        // The whole root is measured exactly at 480 by 4000 px, so the list lays out as many rows
        // as fit in that height. Only laid-out children are returned, so a row that needs more
        // than 4000 px of scrolling is never found.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The first view under root (itself included) whose subtree shows a TextView with exactly this text. */
    static View withText(View root, String text) {
        // contentEquals compares whole character sequences, so "1-Sura 1" does not match a view
        // showing "1-Sura 10". The walk is depth-first in child order, and the first hit wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The first TextView under root whose text contains part. */
    static TextView containing(View root, String part) {
        // This is a substring test on the displayed text, so "ipsum dolor" matches any longer line
        // that contains it.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = containing(((ViewGroup) root).getChildAt(i), part);
                if (found != null) return found;
            }
        return null;
    }

    /** The row (a direct child of list) that shows the text.*/
    static View row(AbsListView list, String text) {
        // This throws instead of returning null, so callers can chain performClick without a null
        // check, and a missing row fails with its text named.
        for (View row : rows(list)) if (withText(row, text) != null) return row;
        throw new AssertionError("no row shows " + text);
    }
}
