/*
 * Tests the main options menu. A RoboMenu is filled by onCreateOptionsMenu, and items are passed
 * straight to onOptionsItemSelected; select returns the intent each item started. The backup test
 * answers the create-document request with a file in the cache dir. It then deletes the "Parts"
 * context and changes a preference, restores from the same file and checks that both come back.
 * The database and preferences outlive a test, so the context list is compared with what was read
 * before the delete, not with fixed names. The log test reads the log file named in the viewer's
 * intent and checks that the viewer loads it.
 */
package com.welvetra.mquran.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import app.database.AppPreferences;
import app.quran.position.ContextTable;
import app.ui.entity.DatabaseManager;
import com.welvetra.mquran.MainActivity;
import com.welvetra.mquran.R;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import net.sf.talmetec.gui.SimpleContentActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

/** The main options menu, backup and restore through the document pickers, the log viewer. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Before
    public void freshStart() {
        new StartTest().freshStart();
    }

    /**
     * Fails unless the item was handled, then pops the next started activity; this returns null if
     * the item started none.
     */
    static Intent select(MainActivity main, Menu menu, int id) {
        assertTrue(main.onOptionsItemSelected(menu.findItem(id)));
        return shadowOf(main).getNextStartedActivity();
    }

    static List<String> contexts() {
        List<String> names = new ArrayList<>();
        // Collects the name column of every row findAll returns for a fresh ContextTable, in that
        // order; the restore check compares this order.
        for (Object row : DatabaseManager.getInstance().findAll(new ContextTable())) names.add((String) ((ContextTable) row).nameColumn.value);
        return names;
    }

    @Test
    public void menuItemsStartTheirScreensAndBackupRestoresRoundTrip() throws Exception {
        MainActivity main = StartTest.launch();
        // Pops the activity the launch started (the help page on a first start), so select reads
        // the menu item's intent.
        shadowOf(main).getNextStartedActivity();
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertEquals("com.welvetra.mquran.PreferencesActivity", select(main, menu, R.id.menu_settings).getComponent().getClassName());
        assertEquals("com.welvetra.mquran.SearchActivity", select(main, menu, R.id.menu_search).getComponent().getClassName());
        assertEquals("com.welvetra.mquran.NotesActivity", select(main, menu, R.id.menu_notes).getComponent().getClassName());
        // Help is checked by its "file" extra, the asset page it opens.
        assertEquals("file:///android_asset/misc/help.html", select(main, menu, R.id.menu_help).getStringExtra("file"));

        // Set before the backup and changed to "ar" after it, so the restore is shown to bring
        // preferences back as well as rows.
        AppPreferences.getInstance().putString("translater", "en.sahih");
        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.menu_backup)));
        // The item starts ACTION_CREATE_DOCUMENT for result with request code 6589.
        ShadowActivity.IntentForResult backup = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, backup.intent.getAction());
        assertEquals(6589, backup.requestCode);
        File file = new File(main.getCacheDir(), "backup.zip");
        // Answered as the picker would, with RESULT_OK and a file Uri; nothing is settled before
        // the length check, so the zip is written while the result is handled.
        shadowOf(main).receiveResult(backup.intent, -1, new Intent().setData(Uri.fromFile(file)));
        assertTrue(file.length() > 0);

        List<String> saved = contexts();
        assertTrue(saved.toString(), saved.contains("Parts"));
        // Indexing with saved works because contexts() and this findAll read the same rows in the
        // same order.
        ContextTable parts = (ContextTable) DatabaseManager.getInstance().findAll(new ContextTable()).get(saved.indexOf("Parts"));
        DatabaseManager.getInstance().delete(parts, true);
        com.welvetra.mquran.Launcher.settle(); // the delete runs as a background task
        AppPreferences.getInstance().putString("translater", "ar");
        // Confirms the delete took effect, so the restore must bring "Parts" back.
        assertFalse(contexts().contains("Parts"));

        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.menu_restore)));
        ShadowActivity.IntentForResult restore = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, restore.intent.getAction());
        // The restore uses ACTION_OPEN_DOCUMENT with request code 6588, separate from the backup's
        // 6589.
        assertEquals(6588, restore.requestCode);
        shadowOf(main).receiveResult(restore.intent, -1, new Intent().setData(Uri.fromFile(file)));
        com.welvetra.mquran.Launcher.settle();
        // The whole list must equal the saved one, order included.
        assertEquals(saved, contexts());
        assertEquals("en.sahih", AppPreferences.getInstance().getString("translater"));
    }

    @Test
    public void showLogsOpensTheCurrentLogInTheViewer() throws Exception {
        MainActivity main = StartTest.launch();
        shadowOf(main).getNextStartedActivity();
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        Intent logs = select(main, menu, R.id.menu_showlogs);
        assertEquals(SimpleContentActivity.class.getName(), logs.getComponent().getClassName());
        // The "file" extra is a Uri string; its path is read as UTF-8 and must already hold a line
        // written during the launch.
        String log = new String(Files.readAllBytes(new File(Uri.parse(logs.getStringExtra("file")).getPath()).toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("Initialize Controller"));
        SimpleContentActivity viewer = Robolectric.buildActivity(SimpleContentActivity.class, logs).setup().get();
        com.welvetra.mquran.Launcher.settle();
        // The viewer's WebView, found by walking its decor view, loaded exactly that Uri.
        assertEquals(logs.getStringExtra("file"), shadowOf(StartTest.findWebView(viewer.getWindow().getDecorView())).getLastLoadedUrl());
    }
}
