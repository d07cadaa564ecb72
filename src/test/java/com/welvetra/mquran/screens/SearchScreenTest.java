/*
 * Exercises the search screen on the sample expansion text. The screen is opened from the main
 * menu and searched twice, once in the Arabic text and once in the translation, and a result row
 * opens the reader at its verse. A second screen is started with ACTION_SEARCH, and voice input is
 * added through a fake speech recogniser. Every search is checked through onlyMatch, which
 * requires exactly one group holding exactly one match.
 */
package com.welvetra.mquran.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import androidx.appcompat.widget.Toolbar;
import app.quran.position.Position;
import com.welvetra.mquran.Launcher;
import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.R;
import com.welvetra.mquran.SearchActivity;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Search (from the main menu) the sample expansion text in Arabic and in the translation, open a result, ACTION_SEARCH, voice. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

    /** The results after a search of one term: its single group shows its one match at once; returns that row. */
    private static View onlyMatch(SearchActivity search) throws Exception {
        // Settles first so the search started by the caller has finished. The returned row is
        // index 1, the match under the group header at row 0.
        Launcher.settle();
        ExpandableListView results = search.findViewById(R.id.searchResultList);
        assertEquals(1, results.getExpandableListAdapter().getGroupCount());
        assertEquals(1, results.getExpandableListAdapter().getChildrenCount(0));
        return Screens.rows(results).get(1);
    }

    @Test
    public void searchTextAndTranslationOpenAResultAndVoice() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                Screens.menu(Screens.startWithExpansion(), R.id.menu_search)).setup().get();
        Launcher.settle();
        EditText field = search.findViewById(R.id.searchContent);

        field.setText("basalt");
        assertTrue(search.findViewById(R.id.searchButton).performClick());
        View verse = onlyMatch(search);
        assertNotNull(Screens.containing(verse, "Lorem basalt ipsum"));
        ExpandableListView results = search.findViewById(R.id.searchResultList);
        // Flat position 1 is the child row, and clicking it starts the reader.
        results.performItemClick(verse, 1, 0);
        Intent reader = shadowOf(search).getNextStartedActivity();
        assertEquals(PagesActivity.class.getName(), reader.getComponent().getClassName());
        // Positions are compared through toText, so the test only needs the textual form to equal
        // verse 1, 2.
        assertEquals(Position.ofVerse(1, 2).toText(), ((Position) reader.getParcelableExtra("MOVE_TO")).toText());

        field.setText("meadow");
        // The translation button searches the translation text and not the Arabic.
        assertTrue(search.findViewById(R.id.searchButtonTransl).performClick());
        assertNotNull(Screens.containing(onlyMatch(search), "the meadow verse"));

        // An ACTION_SEARCH intent carrying SearchManager.QUERY runs its search on creation, with
        // no button press. onlyMatch settles before reading the results.
        SearchActivity asked = Robolectric.buildActivity(SearchActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "cedar")).setup().get();
        assertNotNull(Screens.containing(onlyMatch(asked), "Lorem cedar ipsum"));

        // Registering a resolver for ACTION_RECOGNIZE_SPEECH makes a recogniser appear to exist.
        // The menu is then rebuilt, so the voice item becomes visible.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "speech.host";
        recognizer.activityInfo.name = "speech.host.Recognize";
        shadowOf(search.getPackageManager()).addResolveInfoForIntent(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        search.invalidateOptionsMenu();
        Launcher.settle();
        Toolbar bar = search.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar);
        assertTrue(bar.getMenu().findItem(R.id.vocalSearch).isVisible());
        assertTrue(bar.getMenu().performIdentifierAction(R.id.vocalSearch, 0));
        ShadowActivity.IntentForResult voice = shadowOf(search).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        // The recogniser's result is delivered by hand. Its first entry, "delta", must fill the
        // field and run a search that finds one verse.
        shadowOf(search).receiveResult(voice.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("delta"))));
        assertEquals("delta", field.getText().toString());
        assertNotNull(Screens.containing(onlyMatch(search), "Lorem delta ipsum"));
    }
}
