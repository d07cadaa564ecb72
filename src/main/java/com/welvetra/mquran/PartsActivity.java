package com.welvetra.mquran;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.a_2;

import app.net.ActionBarController;
import app.net.EditorHost;

import app.quran.position.ContextTable;

import app.reader.FullScreenApplier;
import reader.ReaderController;

import app.review.DivisionMode;
import app.review.PartFragment;

import host.FragmentOperation;
import host.FragmentRegistry;
import host.HostActivity;

public class PartsActivity extends EditorHost {
    /**
     * Starts the parts list. A null mode is sent as -1.
     */
    public static void start(HostActivity hostActivity, DivisionMode divisionMode, int i, ContextTable contextTable) {
        Intent intent = new Intent(hostActivity, PartsActivity.class);
        // The mode crosses the intent as an enum ordinal. onCreate turns it back with
        // DivisionMode.values(), so both ends depend on the enum's declaration order.
        intent.putExtra("MODE", divisionMode == null ? -1 : Integer.valueOf(divisionMode.ordinal()));
        intent.putExtra("SPECIFIC_PART", i);
        intent.putExtra("CONTEXT", contextTable);
        hostActivity.startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // If the controller is not ready, full screen is applied by the callback after loading.
        // Otherwise it is applied at once.
        FullScreenApplier fullScreenApplier = new FullScreenApplier(this);
        if (!ReaderController.getInstance().initialized) {
            ReaderController.getInstance().initialize(this, false, null, fullScreenApplier);
        } else {
            fullScreenApplier.onLoaded();
        }
        if (bundle == null) {
            int i = -1;
            int intExtra = getIntent().getIntExtra("MODE", -1);
            // -1 maps to no mode. Any other value must be a valid ordinal, or the array lookup
            // throws.
            DivisionMode divisionMode = intExtra != -1 ? DivisionMode.values()[intExtra] : null;
            // The part defaults to 0 when the extra is absent.
            int intExtra2 = getIntent().getIntExtra("SPECIFIC_PART", 0);
            ContextTable contextTable = (ContextTable) getIntent().getParcelableExtra("CONTEXT");
            PartFragment partFragment = new PartFragment();
            Bundle bundle2 = new Bundle(1);
            if (divisionMode != null) {
                i = divisionMode.ordinal();
            }
            // The mode is re-encoded for the fragment with the same ordinal or -1 scheme.
            bundle2.putInt("MODE", i);
            bundle2.putInt("SPECIFIC_PART", intExtra2);
            bundle2.putParcelable("CONTEXT", contextTable);
            partFragment.setArguments(bundle2);
            FragmentRegistry fragmentRegistry = getFragmentRegistry();
            FragmentOperation fragmentOperation = new FragmentOperation(fragmentRegistry);
            fragmentOperation.addOperation(16908290, partFragment, null, 1);
            fragmentOperation.commit();
        }
        if (getActionBarController() != null) {
            ActionBarController actionBarController = getActionBarController();
            actionBarController.setDisplayOptions(0, 4);
            getActionBarController().setDisplayOptions(0, 1);
            getActionBarController().setDisplayOptions(0, 16);
        }
        // Both the launch intent and later intents go through handleIntent. Only the search action
        // is acted on, and it is logged.
        handleIntent(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    public final void handleIntent(Intent intent) {
        if ("android.intent.action.SEARCH".equals(intent.getAction())) {
            a_2.G("PARTSACT", "Query " + intent.getStringExtra("query"));
        }
    }
}
