/*
 * Exports the contexts list as a tab-separated CSV file through the list's toolbar menu, with the
 * list filtered to one row with an awkward name. It imports that file back, choosing append, and
 * checks that the row is doubled. A second test imports comma-separated rows pasted into
 * ListImportActivity. Both tests start MainActivity first and afterwards delete the rows they
 * made, by name.
 */
package app.ui.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.quran.position.ContextTable;
import app.quran.position.Tag;
import com.welvetra.mquran.Launcher;
import com.welvetra.mquran.MainActivity;
import com.welvetra.mquran.R;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import net.sf.talmetec.entities.ListConversation;
import net.sf.talmetec.entities.ListImportActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** J10: export the contexts list as tab-separated CSV and import that file back (append); paste import. */
@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {
    /**
     * The name mixes a double quote, semicolon, comma, tab and line break, so it must survive
     * quoting whatever the separator.
     */
    static final String NAME = "Odd \"name\"; with, separators\tand\na line break";

    @Test
    public void exportThenImportTheFileAppendsTheSameRows() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Launcher.settle();
        ContextTable odd = new ContextTable();
        odd.nameColumn.setValue(NAME);
        odd.colorColumn.setValue(3);
        DatabaseManager.getInstance().save(odd, false);
        ListConversation<?> list = Robolectric.buildActivity(ListConversation.class,
                new Intent().putExtra("FILTER", new ContextTable()).putExtra("MODE", directory.DirectoryMode.EDIT_DIRECTY))
                .setup().get();
        Launcher.settle();
        // Row count before the import; the import must add exactly one, which also shows the
        // export wrote only the filtered row.
        int rows = DatabaseManager.getInstance().count(new ContextTable());
        androidx.appcompat.widget.Toolbar toolbar = list.findViewById(R.id.toolbar);
        ((androidx.appcompat.widget.SearchView) toolbar.getMenu().findItem(R.id.list_base_layout_filter).getActionView())
                .setQuery("with, separators", false);
        Launcher.settle();

        ((androidx.appcompat.widget.Toolbar) list.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.list_base_layout_exportItems, 0);
        // The export menu offers three formats; item 2 is the one that writes tabs, as the header
        // check shows.
        AlertDialog formats = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, formats.getListView().getCount());
        formats.getListView().performItemClick(null, 2, 2);
        // The file is named after the table, NAV_CONTEXTS, and lies in the app's export directory.
        File csv = new File(android.support.v4.media.AppHelpers.getExportDir(list), "NAV_CONTEXTS.csv");
        String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("CONTEXT_ID\tCONTEXT_NAME\t"));
        // The quoted field keeps the tab and the line break inside it and doubles the inner
        // quotes.
        assertTrue(text, text.contains("\"Odd \"\"name\"\"; with, separators\tand\na line break\""));

        ((androidx.appcompat.widget.Toolbar) list.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.list_base_layout_importItems, 0);
        ShadowActivity.IntentForResult picker = shadowOf(list).getNextStartedActivityForResult();
        assertEquals("*/*", picker.intent.getType());
        // The picker asks for any type; it is answered with the exported file, as if the user had
        // picked it.
        shadowOf(list).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is taken as the append choice: the count then grows by one rather
        // than the table being replaced.
        choice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Launcher.settle();
        assertEquals(rows + 1, DatabaseManager.getInstance().count(new ContextTable()));
        ContextTable example = new ContextTable();
        example.nameColumn.setValue(NAME);
        // The filtered list shows two rows, the original and the imported copy.
        assertEquals(2, list.<androidx.recyclerview.widget.RecyclerView>findViewById(R.id.list_base_layout_list)
                .getAdapter().getItemCount());
        for (Object row : DatabaseManager.getInstance().findAll(example)) DatabaseManager.getInstance().delete(row, true);
    }

    @Test
    public void pastedCommaSeparatedRowsAreImported() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Launcher.settle();
        ListImportActivity screen = Robolectric.buildActivity(ListImportActivity.class,
                new Intent().putExtra("FILTER", new Tag())).setup().get();
        ((TextView) screen.findViewById(R.id.importArea)).setText("TAG_NAME,TAG_COLOR\r\npasted one,5\r\n\"pasted, two\",6\r\n");
        // The pasted header names only TAG_NAME and TAG_COLOR; the quoted second name keeps its
        // comma, so its color 6 lands in the right column.
        screen.findViewById(R.id.importData).performClick();
        assertEquals("2 rows imported into TAGS", ((TextView) screen.findViewById(R.id.importMessage)).getText().toString());
        Tag example = new Tag();
        example.name.setValue("pasted, two");
        assertEquals(6, ((Tag) DatabaseManager.getInstance().findAll(example).get(0)).color.value);
        for (String pasted : new String[]{"pasted one", "pasted, two"}) {
            example.name.setValue(pasted);
            for (Object row : DatabaseManager.getInstance().findAll(example)) DatabaseManager.getInstance().delete(row, true);
        }
    }
}
