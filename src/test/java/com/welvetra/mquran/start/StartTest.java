/*
 * Tests MainActivity's start from the launcher intent, and holds helpers that the other test
 * classes reuse. The application, PlaybackController's flag, ExpansionStorage and the database
 * outlive a test. freshStart therefore deletes the expansion file and reloads the storage, so
 * every launch runs the full start-up without data and shows the storage-error dialog. launch
 * builds MainActivity, and settleStart drains posted work until the start-up steps are done. The
 * card helpers read views from the grid's adapter; each view's tag is a CardViewHolder whose item
 * id and title identify the card. The seeded contexts have ids 1 to 3, and the fixed cards after
 * them have negative ids.
 */
package com.welvetra.mquran.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.download.LicenseActivityHost;
import app.expansion.ExpansionStorage;
import app.quran.position.ContextTable;
import app.reader.PlaybackController;
import app.review.CardViewHolder;
import app.ui.entity.DatabaseManager;
import com.welvetra.mquran.Launcher;
import com.welvetra.mquran.MainActivity;
import com.welvetra.mquran.PartsActivity;
import com.welvetra.mquran.R;
import java.util.ArrayList;
import java.util.List;
import net.sf.talmetec.entities.ListConversation;
import net.sf.talmetec.gui.SimpleWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The start from the launcher, the card list, help and the storage-error dialog. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Set by freshStart and read by the static helpers and by other test classes, so one of these
     * tests' setups must run before it is used.
     */
    static Application app;

    /**
     * The controller and the storage outlive a test: clear the flag and look for the expansion file again as
     * MainActivity's reload does, no licence check pending, so the start-up chain runs as in a new process (without the file).
     */
    @Before
    public void freshStart() {
        app = RuntimeEnvironment.getApplication();
        // Registers an external storage directory with Robolectric so the app's external dirs
        // resolve.
        ShadowEnvironment.addExternalDir("sdcard");
        // delete returns false when the file is absent, so the reset works whether or not an
        // earlier test installed it.
        new java.io.File(app.getObbDir(), "main.1." + app.getPackageName() + ".obb").delete();
        // Reloading makes the storage forget a file an earlier test installed.
        ExpansionStorage.getInstance(app).loadExpansions(app);
        // Cleared so the next MainActivity runs the controller's start-up again, as in a new
        // process.
        PlaybackController.getInstance().initialized = false;
        LicenseActivityHost.setChecking(false);
    }

    /** Starts MainActivity with the launcher's intent for the package and lets the start-up finish. */
    static MainActivity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The package's launch intent must resolve to MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settleStart(main);
        return main;
    }

    /** Lets the start-up chain finish (building the search data from the expansion file takes a while). */
    static void settleStart(MainActivity main) throws Exception {
        // The first round always settles (i == 0); later rounds settle only while steps remain,
        // capped at 6. If the steps finish after the second settle, the loop stops at i = 2; a
        // stuck chain ends the loop, and the callers' assertions then fail.
        for (int i = 0; i < 6 && (i == 0 || main.loader.completedSteps < main.loader.totalSteps); i++) Launcher.settle();
    }

    /** The cards as the grid binds them. */
    static List<View> cards(MainActivity main) {
        GridView grid = main.findViewById(R.id.bookix_grid_card);
        List<View> cards = new ArrayList<>();
        // A null convertView makes the adapter build a fresh view for every position, so cards the
        // grid has not laid out are included too.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) cards.add(grid.getAdapter().getView(i, null, grid));
        return cards;
    }

    static String describe(List<View> cards) {
        StringBuilder text = new StringBuilder();
        for (View card : cards) {
            CardViewHolder holder = (CardViewHolder) card.getTag();
            // Gives space-separated id:title pairs with the trailing space trimmed, for example
            // "1:Chapters 2:Parts"; the fixed cards have empty titles here, so they appear as
            // "-4:".
            text.append(holder.item.data.id).append(':').append(holder.title.getText()).append(' ');
        }
        return text.toString().trim();
    }

    static View card(MainActivity main, int id) {
        // Throws AssertionError instead of returning null, so a missing card fails with its id.
        for (View card : cards(main)) if (((CardViewHolder) card.getTag()).item.data.id == id) return card;
        throw new AssertionError("no card " + id);
    }

    @Test
    public void launcherStartShowsSeededCardsAndHidesTheLoadingBar() throws Exception {
        MainActivity main = launch();
        String cards = describe(cards(main));
        // Seeded on the first start; the database outlives a test, so other tests' contexts may follow.
        assertTrue(cards, cards.startsWith("1:Chapters 2:Parts 3:Invocations ") && cards.endsWith(" -4: -3: -5: -2:"));
        assertEquals(View.GONE, main.findViewById(R.id.statusLayout).getVisibility());
        // The message stays "Loading done" after the bar is hidden.
        assertEquals("Loading done", ((TextView) main.findViewById(R.id.statusMessage)).getText().toString());
        assertEquals(main.loader.totalSteps, main.loader.completedSteps);
    }

    @Test
    public void helpOpensOnFirstStartOnlyAndShowsTheAssetPage() throws Exception {
        Intent help = shadowOf(launch()).getNextStartedActivity();
        assertEquals(SimpleWebView.class.getName(), help.getComponent().getClassName());
        assertEquals("file:///android_asset/misc/help.html", help.getStringExtra("file"));
        SimpleWebView page = Robolectric.buildActivity(SimpleWebView.class, help).setup().get();
        WebView web = findWebView(page.getWindow().getDecorView());
        assertEquals("file:///android_asset/misc/help.html", shadowOf(web).getLastLoadedUrl());

        // Cleared so the second launch runs the start-up again; this time it is no longer a first
        // start, so no help page opens.
        PlaybackController.getInstance().initialized = false;
        MainActivity second = launch();
        assertNull(shadowOf(second).getNextStartedActivity());
        // Card -3 opens the FAQ asset page instead of the help page.
        card(second, -3).performClick();
        assertEquals("file:///android_asset/misc/faq.html", shadowOf(second).getNextStartedActivity().getStringExtra("file"));
    }

    static WebView findWebView(View view) {
        // Depth-first search that returns the first WebView found, or null if the tree holds none.
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void storageErrorDialogOffersOkDownloadAndLogs() throws Exception {
        MainActivity main = launch();
        // Shown because freshStart removed the expansion file.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Try the download", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Show logs", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // Pops the help page the first start opened, so the later reads get the buttons'
        // activities.
        shadowOf(main).getNextStartedActivity();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Launcher.settle();
        assertEquals(45558, shadowOf(main).getNextStartedActivityForResult().requestCode);
        // not shown any more: the next button is pressed on a dialog shown again the same way
        dialog.show();
        // The neutral button, "Show logs", opens SimpleContentActivity with a file ending in
        // ".log".
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Launcher.settle();
        Intent logs = shadowOf(main).getNextStartedActivity();
        assertEquals("net.sf.talmetec.gui.SimpleContentActivity", logs.getComponent().getClassName());
        assertTrue(logs.getStringExtra("file"), logs.getStringExtra("file").endsWith(".log"));
    }

    @Test
    public void contextCardOpensPartsAndManageListRebuildsCards() throws Exception {
        MainActivity main = launch();
        // Pops the help page so the next read gets the card's activity.
        shadowOf(main).getNextStartedActivity();
        card(main, 2).performClick();
        Intent parts = shadowOf(main).getNextStartedActivity();
        assertEquals(PartsActivity.class.getName(), parts.getComponent().getClassName());
        // The card passes its context as the Parcelable extra "CONTEXT".
        assertEquals("Parts", ((ContextTable) parts.getParcelableExtra("CONTEXT")).nameColumn.value);

        card(main, -2).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(ListConversation.class.getName(), list.getComponent().getClassName());
        ContextTable added = new ContextTable();
        added.orderColumn.setValue(4);
        added.nameColumn.setValue("Evening");
        // Saved straight to the database while the list screen is open, standing for an edit made
        // there; order 4 places it after the seeded contexts.
        DatabaseManager.getInstance().save(added, false);
        // A -1 result from the list makes main rebuild the cards from the database, so "Evening"
        // shows just before card -4.
        shadowOf(main).receiveResult(list, -1, null);
        Launcher.settle();
        assertTrue(describe(cards(main)), describe(cards(main)).contains(":Evening -4:"));
    }
}
