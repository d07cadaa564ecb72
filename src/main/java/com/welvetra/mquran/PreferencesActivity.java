/*
 * Preference screen built from XML headers. It sets up the shared playback controller if needed
 * and opens only the stock preference fragment.
 */
package com.welvetra.mquran;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import app.reader.PlaybackController;

import com.welvetra.mquran.fragments.StockPreferenceFragment;

import java.util.List;

public class PreferencesActivity extends PreferenceActivity {
    public static final int DEFAULT_VALUE = 0;
    public static int fontSearchIndex;

    @Override
    public final boolean isValidFragment(String str) {
        return StockPreferenceFragment.class.getName().equals(str);
    }

    @Override
    public final void onBuildHeaders(List<Header> list) {
        loadHeadersFromResource(R.xml.preference_headers, list);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!PlaybackController.getInstance().initialized) {
            PlaybackController.getInstance().init(this);
        }
    }
}
