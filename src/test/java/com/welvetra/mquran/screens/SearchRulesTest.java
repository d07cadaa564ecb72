/*
 * Checks the search rules on the sample expansion data through the search screen's two buttons.
 * The match helper types a query, runs one search button, and returns the single matching row's
 * text, or "" when nothing matched. The test first checks that marks and accents are stripped and
 * that a query with no match gives no rows. It then switches the translation through the
 * action-bar spinner, waits until the choice is stored in AppPreferences, and searches that
 * translation.
 */
package com.welvetra.mquran.screens;

import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import app.bookmark.BookmarkItem;
import app.database.AppPreferences;
import com.welvetra.mquran.Launcher;
import com.welvetra.mquran.R;
import com.welvetra.mquran.SearchActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The search rules: marks and accents are stripped, a capital letter stays itself, no match gives no rows, and
 * the translation chosen in the menu is the one searched. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

    /**
     * At most one result is allowed. Row 0 of the laid-out list is the group header, so
     * rows().get(1) is the first match beneath it. When nothing matched, "" is returned, so
     * callers compare with "" rather than null.
     */
    private static String match(SearchActivity search, String text, int button) throws Exception {
        ((EditText) search.findViewById(R.id.searchContent)).setText(text);
        assertTrue(search.findViewById(button).performClick());
        Launcher.settle();
        ExpandableListView results = search.findViewById(R.id.searchResultList);
        int found = results.getExpandableListAdapter().getChildrenCount(0);
        assertTrue(text + " gives " + found + " rows", found <= 1);
        return found == 0 ? "" : ((TextView) Screens.rows(results).get(1)
                .findViewById(R.id.searchresultListItemContent)).getText().toString();
    }

    @Test
    public void queriesAndTheChosenTranslation() throws Exception {
        Screens.startWithExpansion();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        Launcher.settle();

        // The mark embedded in the query is stripped before matching, so the query still finds the
        // verse containing "basalt".
        assertTrue(match(search, "bas\u064ealt", R.id.searchButton).contains("basalt"));
        assertEquals("", match(search, "zzzz", R.id.searchButton));
        // A query with trailing non-letters still yields no rows when its word matches nothing.
        assertEquals("", match(search, "zzzz --", R.id.searchButton));
        // The accented first letter is folded, so the query finds the translation row containing
        // "the ember verse".
        assertTrue(match(search, "\u00e9mber", R.id.searchButtonTransl).contains("the ember verse"));
        assertTrue(match(search, "Ember", R.id.searchButtonTransl).contains("the ember verse"));

        Toolbar bar = search.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar);
        Spinner translations = (Spinner) bar.getMenu().findItem(R.id.menuTranslation).getActionView();
        // Selects the spinner entry whose title is "fr.hamidullah". If there is no such entry, the
        // selection is left unchanged, and the wait below runs until its limit.
        for (int i = 0; i < translations.getCount(); i++)
            if ("fr.hamidullah".contentEquals(((BookmarkItem) translations.getItemAtPosition(i)).title))
                translations.setSelection(i);
        Launcher.settle();
        // the chosen translation is loaded off the UI thread; searchtranslater is stored when it is complete
        for (int wait = 0; wait < 200 && !"fr.hamidullah".equals(
                AppPreferences.getInstance().getString("searchtranslater")); wait++) Thread.sleep(50);
        Launcher.settle();
        // Once the French translation is active, a French query must match its text "le verset
        // basalt".
        assertTrue(match(search, "verset basalt", R.id.searchButtonTransl).contains("le verset basalt"));
    }
}
