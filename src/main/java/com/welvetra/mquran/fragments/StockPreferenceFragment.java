/*
 * Shows a preference screen whose XML is chosen at run time: the "resource" argument names an xml
 * resource in the app's package. After the screen is loaded, listeners are attached to the
 * arabicFont and showLogs entries, but only when that screen has them.
 */
package com.welvetra.mquran.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.welvetra.mquran.PreferencesActivity;

import app.reader.AlwaysAcceptPreferenceListener;
import app.reader.OpenSettingsClickListener;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class StockPreferenceFragment extends PreferenceFragment {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with arguments that hold a "resource" string.
        String res = this.getArguments().getString("resource");
        // getIdentifier returns 0 when no xml resource has that name, so the name must match a
        // file in the app's xml resources.
        int id = getActivity().getResources().getIdentifier(res, "xml", getActivity().getPackageName());
        addPreferencesFromResource(id);

        {
            final Preference flang = findPreference("arabicFont");
            int font_search_index = PreferencesActivity.fontSearchIndex;

            // findPreference returns null for screens without this key, so each block is skipped
            // on those screens.
            if (flang != null) {
                flang.setOnPreferenceChangeListener(new AlwaysAcceptPreferenceListener());
                final SharedPreferences sp = PreferenceManager
                        .getDefaultSharedPreferences(flang.getContext());
                String fontname = sp.getString(flang.getKey(), "");

            }
        }

        {
            final Preference preference = findPreference("showLogs");
            final Activity context = getActivity();
            if (preference != null) {

                // A click on the entry is handed to OpenSettingsClickListener, which is given the
                // hosting activity.
                preference.setOnPreferenceClickListener(new OpenSettingsClickListener(context));
            }
        }

    }

}
