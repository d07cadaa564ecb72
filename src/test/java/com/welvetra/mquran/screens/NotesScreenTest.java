/*
 * Checks the notes screen of one verse position end to end. NotesActivity is started with a LINK
 * extra. Each add or row click makes it start EditNoteActivity for a result, and the edit helper
 * runs that editor, presses one of its buttons and delivers the editor's result back by hand.
 * After each round trip, both the list adapter and DatabaseManager are queried for the same
 * position, so the screen and the stored notes are checked to agree.
 */
package com.welvetra.mquran.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import app.quran.position.Note;
import app.quran.position.Position;
import app.ui.entity.DatabaseManager;
import com.welvetra.mquran.EditNoteActivity;
import com.welvetra.mquran.Launcher;
import com.welvetra.mquran.NotesActivity;
import com.welvetra.mquran.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The notes of a verse: add one, edit its title, delete it; the list and the database follow. */
@RunWith(RobolectricTestRunner.class)
public class NotesScreenTest {

    /** Runs the note editor that notes asked for, lets the user act on it and hands its result back. */
    private static void edit(NotesActivity notes, String title, int button) throws Exception {
        // The editor is built from the very intent the notes screen started, so whatever it put
        // there (the link, or the note being edited) reaches the editor unchanged.
        ShadowActivity.IntentForResult asked = shadowOf(notes).getNextStartedActivityForResult();
        EditNoteActivity editor = Robolectric.buildActivity(EditNoteActivity.class, asked.intent).setup().get();
        // A null title leaves the field as the editor filled it; the delete path uses this.
        if (title != null) ((EditText) editor.findViewById(R.id.editTextTitle)).setText(title);
        assertTrue(editor.findViewById(button).performClick());
        // Both Save and Delete are expected to finish the editor with RESULT_OK. This holds even
        // when deleting a note that was never saved.
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Robolectric does not pass results between activities built separately, so the editor's
        // result intent is handed to the notes screen explicitly. The settle that follows lets the
        // list refresh before the caller counts rows.
        shadowOf(notes).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        Launcher.settle();
    }

    @Test
    public void addEditAndDeleteANote() throws Exception {
        Position link = Position.parse("V2_3");
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class,
                new Intent().putExtra("LINK", link)).setup().get();
        Launcher.settle();
        ListView list = notes.findViewById(R.id.note_fragment_list);
        // The list must start empty for this position, so every later count of 1 or 0 comes only
        // from this test's own actions.
        assertEquals(0, list.getAdapter().getCount());

        assertTrue(notes.findViewById(R.id.note_fragment_addnote).performClick());
        edit(notes, "First thought", R.id.buttonSave);
        assertEquals(1, list.getAdapter().getCount());
        assertNotNull(Screens.row(list, "First thought"));

        // A click on the note's row opens the editor for that existing note. Position 0 is passed
        // because it is the only row.
        list.performItemClick(Screens.row(list, "First thought"), 0, 0);
        edit(notes, "Second thought", R.id.buttonSave);
        // The count stays at 1 after saving a new title, so an edit replaces the note rather than
        // adding a second one.
        assertEquals(1, list.getAdapter().getCount());
        assertNotNull(Screens.row(list, "Second thought"));
        // The database is queried with a Note built from the same link, and its first hit must
        // carry the edited title.
        Note stored = (Note) DatabaseManager.getInstance().findAll(new Note(link)).get(0);
        assertEquals("Second thought", stored.title.value);

        list.performItemClick(Screens.row(list, "Second thought"), 0, 0);
        edit(notes, null, R.id.buttonDelete);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, DatabaseManager.getInstance().findAll(new Note(link)).size());
    }

    @Test
    public void deletingANewNoteAddsNothing() throws Exception {
        Position link = Position.parse("V3_4");
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class,
                new Intent().putExtra("LINK", link)).setup().get();
        Launcher.settle();
        assertTrue(notes.findViewById(R.id.note_fragment_addnote).performClick());
        // Deleting from the editor of a note that was never saved must leave both the list and the
        // database with no note for this position.
        edit(notes, "Never kept", R.id.buttonDelete);
        assertEquals(0, ((ListView) notes.findViewById(R.id.note_fragment_list)).getAdapter().getCount());
        assertEquals(0, DatabaseManager.getInstance().findAll(new Note(link)).size());
    }
}
