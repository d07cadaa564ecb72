/*
 * Shows the divisions list. start packs a division mode, a part number and a context table into
 * the intent, and onCreate waits for the shared playback controller to be ready before applying
 * full-screen mode and building the part fragment from those extras. Search intents, whether at
 * launch or delivered later, are only logged.
 */
package com.welvetra.mquran;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.AppHelpers;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.quran.position.ContextTable;

import app.reader.FullScreenApplier;
import app.reader.LicenseResultPolicy;
import app.reader.PlaybackController;

import app.review.DivisionMode;
import app.review.PartFragment;


public class PartsActivity extends AppCompatActivity {
    public static void start(FragmentActivity hostActivity, DivisionMode divisionMode, int i, ContextTable contextTable) {
        Intent intent = new Intent(hostActivity, PartsActivity.class);
        // The mode travels as its ordinal, with -1 standing for no mode, and showParts maps it
        // back.
        intent.putExtra("MODE", divisionMode == null ? -1 : Integer.valueOf(divisionMode.ordinal()));
        intent.putExtra("SPECIFIC_PART", i);
        intent.putExtra("CONTEXT", contextTable);
        hostActivity.startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FullScreenApplier fullScreenApplier = new FullScreenApplier(this);
        if (!PlaybackController.getInstance().initialized) {
            // When the controller is not yet ready, full-screen mode and the fragment wait for its
            // storage-ready callback; otherwise both happen at once. The saved state passed to
            // onCreate is captured for that later call.
            PlaybackController.getInstance().initialize(this, false, null, new LicenseResultPolicy(0) {
                @Override
                public void onStorageReady() {
                    fullScreenApplier.apply();
                    showParts(bundle);
                }
            });
        } else {
            fullScreenApplier.apply();
            showParts(bundle);
        }
    }

    public final void showParts(Bundle bundle) {
        if (bundle == null) {
            int i = -1;
            int intExtra = getIntent().getIntExtra("MODE", -1);
            // -1 becomes null here and turns back into -1 in the arguments, while any other value
            // indexes DivisionMode.values().
            DivisionMode divisionMode = intExtra != -1 ? DivisionMode.values()[intExtra] : null;
            // SPECIFIC_PART defaults to 0 when it is absent.
            int intExtra2 = getIntent().getIntExtra("SPECIFIC_PART", 0);
            ContextTable contextTable = (ContextTable) getIntent().getParcelableExtra("CONTEXT");
            PartFragment partFragment = new PartFragment();
            Bundle bundle2 = new Bundle(1);
            if (divisionMode != null) {
                i = divisionMode.ordinal();
            }
            bundle2.putInt("MODE", i);
            bundle2.putInt("SPECIFIC_PART", intExtra2);
            bundle2.putParcelable("CONTEXT", contextTable);
            partFragment.setArguments(bundle2);
            FragmentManager fragmentRegistry = getSupportFragmentManager();
            FragmentTransaction fragmentOperation = fragmentRegistry.beginTransaction();
            fragmentOperation.add(android.R.id.content, partFragment, null);
            fragmentOperation.commit();
        }
        // Display flags are cleared one mask at a time, as in MainActivity.
        if (getSupportActionBar() != null) {
            ActionBar actionBarController = getSupportActionBar();
            actionBarController.setDisplayOptions(0, 4);
            getSupportActionBar().setDisplayOptions(0, 1);
            getSupportActionBar().setDisplayOptions(0, 16);
        }
        handleIntent(getIntent());
    }

    /**
     * Runs for an intent delivered to this running instance, which goes through the same search
     * handling.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Only the search action is recognised, and only its query extra is logged; other intents are
     * ignored.
     */
    public final void handleIntent(Intent intent) {
        if ("android.intent.action.SEARCH".equals(intent.getAction())) {
            AppHelpers.debug("PARTSACT", "Query " + intent.getStringExtra("query"));
        }
    }
}
