/*
 * Drives PreferencesActivity through its header list. A header click shows a preference fragment,
 * and a preference row click opens its dialog or starts a viewer. The first test sets the Arabic
 * text size to 20 in the display screen. It then opens the search screen from the same main
 * activity and checks that the field's pixel size equals 20 sp. The second test opens the logs
 * header and checks that its entry starts SimpleContentActivity with the current log file.
 */
package com.welvetra.mquran.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceFragment;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import app.logging.LogFiles;
import com.welvetra.mquran.Launcher;
import com.welvetra.mquran.MainActivity;
import com.welvetra.mquran.PreferencesActivity;
import com.welvetra.mquran.R;
import com.welvetra.mquran.SearchActivity;
import com.welvetra.mquran.fragments.StockPreferenceFragment;
import net.sf.talmetec.gui.SimpleContentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings (from the main menu) open their preference screens; a text size set there is the one the search screen
 * uses; the logs entry opens the current log. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Test
    public void changeTheArabicTextSize() throws Exception {
        MainActivity main = Screens.startWithExpansion();
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class,
                Screens.menu(main, R.id.menu_settings)).setup().get();
        Launcher.settle();
        ListView headers = settings.getListView();
        // The settings screen must show three headers.
        assertEquals(3, headers.getAdapter().getCount());
        String display = settings.getString(R.string.pref_header_display);
        View header = Screens.row(headers, display);
        // The header's adapter position comes from getPositionForView, so the click reports the
        // position the list actually uses.
        headers.performItemClick(header, headers.getPositionForView(header), 0);
        Launcher.settle();
        // Fragment 0 of the platform fragment manager is taken as the preference screen the header
        // opened.
        PreferenceFragment shown = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
        assertTrue(shown instanceof StockPreferenceFragment);
        assertNotNull(shown.findPreference("arabicFont"));
        ListView prefs = shown.getView().findViewById(android.R.id.list);
        String title = settings.getString(R.string.pref_arTextSize);
        View row = Screens.row(prefs, title);
        prefs.performItemClick(row, prefs.getPositionForView(row), 0);
        // The text-size row opens a platform AlertDialog, and its android.R.id.edit field receives
        // the new value.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText size = dialog.findViewById(android.R.id.edit);
        size.setText("20");
        // The value is applied only when the positive button is pressed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.settle();

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, Screens.menu(main, R.id.menu_search))
                .setup().get();
        Launcher.settle();
        // The expected size is 20 sp converted to px with the search screen's own display metrics,
        // allowing a tolerance of 0.01 px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, search.getResources().getDisplayMetrics());
        assertEquals(px, ((EditText) search.findViewById(R.id.searchContent)).getTextSize(), 0.01);
    }

    @Test
    public void theLogsEntryOpensTheCurrentLog() throws Exception {
        // This test needs no expansion data, so the settings screen is built without any intent.
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        Launcher.settle();
        ListView headers = settings.getListView();
        View header = Screens.row(headers, settings.getString(R.string.pref_header_logs));
        headers.performItemClick(header, headers.getPositionForView(header), 0);
        Launcher.settle();
        ListView prefs = ((PreferenceFragment) settings.getFragmentManager().getFragments().get(0)).getView()
                .findViewById(android.R.id.list);
        View row = Screens.row(prefs, settings.getString(R.string.pref_showLogs));
        prefs.performItemClick(row, prefs.getPositionForView(row), 0);
        Intent viewer = shadowOf(settings).getNextStartedActivity();
        assertEquals(SimpleContentActivity.class.getName(), viewer.getComponent().getClassName());
        // The "file" extra must be the file URI string of LogFiles.currentLog.
        assertEquals(Uri.fromFile(LogFiles.currentLog).toString(), viewer.getStringExtra("file"));
    }
}
