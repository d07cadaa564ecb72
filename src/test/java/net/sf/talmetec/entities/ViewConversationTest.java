/*
 * Tests the edit form ViewConversation that ListConversation opens. The first test creates a
 * context from the toolbar, with its required-field check. The second opens a nav entry, its links
 * list and one link's editor, then deletes the entry. Data is set up straight through
 * DatabaseManager, and each screen is built from the intent the screen before it started. editor
 * finds an input by walking the form's rows for a widget tagged with the Column of that name. Each
 * test deletes what it created at the end, because the database is shared with later tests.
 */
package net.sf.talmetec.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.quran.position.ContextTable;
import app.quran.position.NavEntry;
import app.quran.position.NavEntryLink;
import app.quran.position.PhrasePosition;
import app.quran.position.Position;
import app.reader.LinkEditorView;
import app.ui.entity.Column;
import app.ui.entity.DatabaseManager;
import app.ui.entity.ValueEncoder;
import com.welvetra.mquran.Launcher;
import com.welvetra.mquran.R;
import directory.DirectoryMode;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Create a context from the list's toolbar (with the required check), open a nav entry, its
 * links row and a link's editor, delete the entry.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewConversationTest {

    /** The editor bound to the column of that name in the edit form. */
    public static View editor(Activity form, String columnName) {
        // Each row holds its editor as the first child of vc_widget_frame; the result is null when
        // no row's Column has that name.
        ViewGroup rows = form.findViewById(R.id.list_edit_item_contents);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View widget = ((ViewGroup) rows.getChildAt(i).findViewById(R.id.vc_widget_frame)).getChildAt(0);
            if (widget.getTag() instanceof Column && ((Column) widget.getTag()).columnName.equals(columnName)) return widget;
        }
        return null;
    }

    @Test
    public void createFromTheListChecksRequiredColumnsThenSaves() throws Exception {
        ListConversation<?> list = ListConversationTest.openContexts();
        // The toolbar's create item starts the form for result from the list.
        ListConversationTest.toolbarItem(list, R.id.list_base_layout_createItem);
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        ViewConversation<?> form = Robolectric.buildActivity(ViewConversation.class, started.intent).setup().get();
        // A new item has nothing to delete, so the delete button is hidden.
        assertEquals(View.GONE, form.findViewById(R.id.list_edit_item_delete).getVisibility());

        // Saving with the fields empty must show a toast ending " is required" and keep the form
        // open.
        form.findViewById(R.id.list_edit_item_save).performClick();
        Launcher.settle();
        // The toast's text is read from the TextView with id R.id.text in its view.
        String toast = ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
        assertTrue(toast, toast.endsWith(" is required"));
        assertFalse(form.isFinishing());

        ((EditText) editor(form, "CONTEXT_NAME")).setText("Omega context");
        ((ViewGroup) editor(form, "CONTEXT_COLOR")).getChildAt(3).performClick();
        ((EditText) editor(form, "CONTEXT_ORDER")).setText("7");
        // Name, the swatch at index 3 and order 7 are now set; save finishes the form without
        // settling.
        form.findViewById(R.id.list_edit_item_save).performClick();
        assertTrue(form.isFinishing());
        Intent result = shadowOf(form).getResultIntent();
        // The "ACTION" extra "SAVED" is what the list receives back.
        assertEquals("SAVED", result.getStringExtra("ACTION"));

        ContextTable example = new ContextTable();
        example.nameColumn.setValue("Omega context");
        // Looked up by name with get(0), so it fails if no row was saved.
        ContextTable saved = (ContextTable) DatabaseManager.getInstance().findAll(example).get(0);
        // The swatch at index 3 stores ValueEncoder.COLORS[3].
        assertEquals(ValueEncoder.COLORS[3], saved.colorColumn.value);
        assertEquals(7, saved.orderColumn.value);

        // Handing the form's result to the list makes it reload, so the new row appears.
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, result);
        Launcher.settle();
        assertTrue(ListConversationTest.rows((RecyclerView) list.findViewById(R.id.list_base_layout_list))
                .contains("Omega context"));
        // Removed so later tests see the contexts as before.
        DatabaseManager.getInstance().delete(saved, true);
    }

    @Test
    public void editANavEntryShowsItsLinksAndDeletesIt() throws Exception {
        ListConversation<?> contexts = ListConversationTest.openContexts();
        // Saved under context 77, the value the filter below selects; its entryId is read after
        // the save, where the links use it.
        NavEntry entry = new NavEntry(null, 77L, "Entry to delete", "with two links");
        DatabaseManager.getInstance().save(entry, false);
        for (int verse = 1; verse <= 2; verse++) {
            NavEntryLink link = new NavEntryLink();
            link.entryId.setValue(entry.entryId.value);
            // Two links, to verses 1 and 2 of chapter 1.
            link.link.setValue(Position.ofVerse(1, verse));
            DatabaseManager.getInstance().save(link, false);
        }
        // the nav entries of context 77, as the Parts screen opens them
        NavEntry filter = new NavEntry();
        filter.contextId.setValue(77L);
        // Starts a ListConversation for the filter in edit mode, from the contexts screen and its
        // first fragment; the started intent is then built.
        ListConversation.launch(contexts, contexts.getSupportFragmentManager().getFragments().get(0), filter,
                DirectoryMode.EDIT_DIRECTY);
        ListConversation<?> list = Robolectric.buildActivity(ListConversation.class,
                shadowOf(contexts).getNextStartedActivity()).setup().get();
        Launcher.settle();
        RecyclerView rows = list.findViewById(R.id.list_base_layout_list);
        // Called only to lay the list out so child 0 exists.
        ListConversationTest.rows(rows);
        rows.getChildAt(0).performClick();

        ViewConversation<?> form = Robolectric.buildActivity(ViewConversation.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("Entry to delete", ((EditText) editor(form, "ENTRY_NAME")).getText().toString());
        ViewGroup fields = form.findViewById(R.id.list_edit_item_contents);
        // The links row is the form's last row; its widget shows the count, "Elements 2" for two
        // links.
        View linkRow = fields.getChildAt(fields.getChildCount() - 1);
        assertEquals("Elements 2", ((TextView) ((ViewGroup) linkRow.findViewById(R.id.vc_widget_frame)).getChildAt(0)).getText());
        linkRow.performClick();
        Intent links = shadowOf(form).getNextStartedActivity();
        assertEquals(ListConversation.class.getName(), links.getComponent().getClassName());
        // The links list is filtered on this entry's id, passed as "FILTER".
        assertEquals(entry.entryId.value, ((NavEntryLink) links.getParcelableExtra("FILTER")).entryId.value);
        ListConversation<?> linkList = Robolectric.buildActivity(ListConversation.class, links).setup().get();
        Launcher.settle();
        RecyclerView linkRows = linkList.findViewById(R.id.list_base_layout_list);
        assertEquals(2, ListConversationTest.rows(linkRows).size());
        linkRows.getChildAt(0).performClick();
        ViewConversation<?> linkForm = Robolectric.buildActivity(ViewConversation.class,
                shadowOf(linkList).getNextStartedActivity()).setup().get();
        LinkEditorView linkEditor = (LinkEditorView) editor(linkForm, "ENTRYLINK_LINK");
        assertEquals("1", linkEditor.fromChapterInput.getText().toString());
        NavEntryLink entryLinks = new NavEntryLink();
        entryLinks.entryId.setValue(entry.entryId.value);
        // a verse number too large for the field is refused: the link keeps its verse
        linkEditor.fromPhraseInput.setText("99999999999");
        // The refused save leaves both links at verses 1 and 2.
        linkForm.findViewById(R.id.list_edit_item_save).performClick();
        List<Integer> kept = new ArrayList<>();
        for (Object link : DatabaseManager.getInstance().findAll(entryLinks))
            kept.add(((PhrasePosition) ((NavEntryLink) link).link.value).verse);
        assertTrue(kept.toString(), kept.contains(1) && kept.contains(2));
        // A valid verse is saved; one link moves to verse 5 while the count stays 2, so the edit
        // updates the link instead of adding one.
        linkEditor.fromPhraseInput.setText("5");
        linkForm.findViewById(R.id.list_edit_item_save).performClick();
        List<Integer> verses = new ArrayList<>();
        for (Object link : DatabaseManager.getInstance().findAll(entryLinks))
            verses.add(((PhrasePosition) ((NavEntryLink) link).link.value).verse);
        assertTrue(verses.toString(), verses.size() == 2 && verses.contains(5));

        // After the deletion settles, the form returns "DELETED" and context 77 has no entries
        // left.
        form.findViewById(R.id.list_edit_item_delete).performClick();
        Launcher.settle();
        assertEquals("DELETED", shadowOf(form).getResultIntent().getStringExtra("ACTION"));
        assertEquals(0, DatabaseManager.getInstance().findAll(filter).size());
        // The links are removed here so none remain in the shared database for later tests.
        for (Object link : DatabaseManager.getInstance().findAll(entryLinks)) DatabaseManager.getInstance().delete(link, true);
    }
}
