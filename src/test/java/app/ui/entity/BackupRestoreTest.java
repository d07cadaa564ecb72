/*
 * Runs a full backup from MainActivity's menu into a zip file, then changes a preference and adds
 * rows. It restores from the same file and checks that the changes are gone. pick plays the user
 * at the document picker: it opens the menu item, answers the picker intent with the file's URI
 * and settles, so each step's background work is finished before the test reads the zip or the
 * database.
 */
package app.ui.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.widget.PopupMenu;
import app.database.AppPreferences;
import app.quran.position.ContextTable;
import app.quran.position.MarkTable;
import app.quran.position.Tag;
import com.welvetra.mquran.Launcher;
import com.welvetra.mquran.MainActivity;
import com.welvetra.mquran.R;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J5: backup to a chosen file from the main menu, then restore from it (tables and preferences). */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    /** Picks an item of MainActivity's options menu and answers the document picker it opens with the file. */
    static Intent pick(MainActivity main, int item, File file) throws Exception {
        // A PopupMenu supplies an empty Menu instance for onCreateOptionsMenu to fill.
        Menu menu = new PopupMenu(main, null).getMenu();
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(item));
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Launcher.settle();
        return picker;
    }

    @Test
    public void backupThenRestoreBringsBackTablesAndPreferences() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launcher.settle();
        DatabaseManager manager = DatabaseManager.getInstance();
        AppPreferences.getInstance().putString("backupTest", "before");
        // The context count taken before the backup is the one the restore must bring back.
        int contexts = manager.count(new ContextTable());
        File zip = new File(main.getFilesDir(), "backup.zip");

        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick(main, R.id.menu_backup, zip).getAction());
        List<String> entries = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            for (java.util.zip.ZipEntry entry : Collections.list(file.entries())) entries.add(entry.getName());
        }
        // The zip holds a preferences entry and one entry per table, named by its class; the marks
        // table is left out of the backup.
        assertTrue(entries.toString(), entries.contains("preferences") && entries.contains(ContextTable.class.getName())
                && entries.contains(Tag.class.getName()) && !entries.contains(MarkTable.class.getName()));

        // Everything changed from here on must be undone by the restore: the preference, a new
        // context and a new tag.
        AppPreferences.getInstance().putString("backupTest", "after");
        ContextTable context = new ContextTable();
        context.nameColumn.setValue("Added after backup");
        context.colorColumn.setValue(1);
        manager.save(context, false);
        Tag tag = new Tag();
        tag.name.setValue("tag added after backup");
        manager.save(tag, false);

        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick(main, R.id.menu_restore, zip).getAction());
        assertEquals(contexts, manager.count(new ContextTable()));
        Tag example = new Tag();
        example.name.setValue("tag added after backup");
        assertEquals(0, manager.count(example));
        assertEquals("before", AppPreferences.getInstance().getString("backupTest"));
    }
}
