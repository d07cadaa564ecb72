/*
 * Walks a bookmark from the reader's menu to the bookmarks screen and back out again. It marks
 * verse 2:9, checks the info toast, and counts marked notes in the database. It then lays out the
 * bookmark list, opens the row in the reader, and deletes it with the row's last button. The same
 * query note is used for both database counts, so they show the add and the delete.
 */
package com.welvetra.mquran.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import app.quran.position.Note;
import app.quran.position.PhrasePosition;
import app.ui.entity.DatabaseManager;
import com.welvetra.mquran.BookmarkActivity;
import com.welvetra.mquran.Launcher;
import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The selected verse marked from the reader's menu (a toast with its label), listed by the bookmarks screen, opened, then deleted. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    @Test
    public void markListOpenAndDelete() throws Exception {
        PagesActivity reader = Reader.open("V2_9");
        // The mark action works on the verse the reader was opened at; its toast carries the
        // position label "2-9", which is a different form from the "2/9" given by Reader.name.
        assertTrue(Reader.menu(reader).performIdentifierAction(R.id.menu_mark, 0));
        Launcher.settle();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals("2-9", toast.getText().toString());
        assertEquals(0xffffffff, toast.getCurrentTextColor()); // AppHelpers.toastInfo's white text, not an error's red
        // A fresh Note with only visibility set to NO_VALUE is used as the query for findAll, so
        // the count is of bookmark-style notes: 1 after marking, 0 after deleting.
        Note marked = new Note();
        marked.visibility.setValue(Note.NO_VALUE);
        assertEquals(1, DatabaseManager.getInstance().findAll(marked).size());

        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        Launcher.settle();
        // Without this measure and layout the ListView has no child rows, and getChildCount would
        // be 0.
        Reader.layout(bookmarks);
        ListView list = bookmarks.findViewById(R.id.bookmarklist);
        assertEquals(1, list.getChildCount());
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertNotNull(find(row, "2-9"));

        // A click on the row must start the reader with a "MOVE_TO" position whose label is the
        // bookmarked verse.
        assertTrue(list.performItemClick(row, 0, 0));
        Intent open = shadowOf(bookmarks).getNextStartedActivity();
        assertEquals(PagesActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2-9", ((PhrasePosition) open.getParcelableExtra("MOVE_TO")).label());

        // The row's last child is taken as the delete button; after the click, both the adapter
        // and the database must be empty.
        assertTrue(row.getChildAt(row.getChildCount() - 1).performClick());
        Launcher.settle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, DatabaseManager.getInstance().findAll(marked).size());
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * given string. contentEquals compares the characters of any CharSequence, so styled text also
     * matches. It returns null when no view matches.
     */
    private static TextView find(android.view.View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
