/*
 * Start-up screen. It records the app's version code, adds the card fragment on a fresh start and
 * begins media loading through the shared playback controller, passing a progress tracker and a
 * help pager built from that version code. onActivityResult handles four request codes: one swaps
 * in a new card fragment, one reloads media after the expansion files load, and two back up or
 * restore the database and all preferences through a zip at the chosen URI, but only on success
 * with returned data. A granted permission for request 50 restarts media loading, and loadMedia is
 * the entry point for every load.
 */
package com.welvetra.mquran;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.media.AppHelpers;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.database.AppPreferences;

import app.expansion.ExpansionStorage;

import app.reader.CardFragment;
import app.reader.HelpStartupPager;
import app.reader.LoadingProgress;
import app.reader.PlaybackController;

import app.ui.entity.DatabaseManager;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    /**
     * Set on a fresh start and whenever the result for 48754 replaces it.
     */
    public CardFragment mainFragment;
    public LoadingProgress loader;
    public int versionCode;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // versionCode feeds the help pager, and it falls back to 0 if the package lookup
            // fails.
            this.versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AppHelpers.log(6, "MAIN", "Package Version", e);
            this.versionCode = 0;
        }
        // On recreation the fragment manager restores the earlier fragment, so adding one only
        // when there is no saved state avoids stacking a second copy.
        if (bundle == null) {
            this.mainFragment = new CardFragment(1);
            FragmentManager fragmentRegistry = getSupportFragmentManager();
            FragmentTransaction fragmentOperation = fragmentRegistry.beginTransaction();
            fragmentOperation.add(android.R.id.content, this.mainFragment, null);
            fragmentOperation.commit();
        }
        this.loader = new LoadingProgress(this);
        AppHelpers.debug("MAIN", "Build vesion " + Build.VERSION.SDK_INT);
        LoadingProgress loadingProgress = this.loader;
        // The non-restart path in loadMedia leaves startTime alone, so it is stamped here before
        // the first load.
        loadingProgress.startTime = System.nanoTime();
        loadMedia(this.versionCode, this.loader, false);
        if (getSupportActionBar() != null) {
            ActionBar actionBarController = getSupportActionBar();
            // Each call passes 0 with a one-bit mask, which clears just that display flag and
            // leaves the others as they were.
            actionBarController.setDisplayOptions(0, 4);
            getSupportActionBar().setDisplayOptions(0, 1);
            getSupportActionBar().setDisplayOptions(0, 16);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        if (AppHelpers.onOptionsItem(this, menuItem)) {
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ParcelFileDescriptor openFileDescriptor;
        FileOutputStream fileOutputStream;
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 48754) {
            FragmentManager fragmentRegistry = getSupportFragmentManager();
            FragmentTransaction fragmentOperation = fragmentRegistry.beginTransaction();
            // The new fragment is also the one the start callback refreshes from now on.
            fragmentOperation.replace(android.R.id.content, this.mainFragment = new CardFragment(1), null);
            fragmentOperation.commit();
        } else if (requestCode == 45558) {
            System.out.println("REQUEST RELOAD OK");
            // Media is reloaded only when loading the expansion files reports success.
            if (ExpansionStorage.getInstance(this).loadExpansions(this)) {
                loadMedia(this.versionCode, this.loader, true);
            }
        } else if (requestCode == 6589 && resultCode == RESULT_OK) {
            if (intent != null) {
                Uri data = intent.getData();
                data.getPath();
                AppHelpers.debug("MAIN", "URI" + data);
                openFileDescriptor = null;
                fileOutputStream = null;
                try {
                    // The descriptor is opened for writing, and exportToZip writes into the stream
                    // together with the map of every stored preference.
                    openFileDescriptor = getContentResolver().openFileDescriptor(data, "w");
                    fileOutputStream = new FileOutputStream(openFileDescriptor.getFileDescriptor());
                    DatabaseManager.getInstance().exportToZip(fileOutputStream, AppPreferences.getInstance().prefs.getAll());
                    // The explicit closes cover the success path, and the finally block closes
                    // both again quietly so that a failed export does not leave them open.
                    fileOutputStream.close();
                    openFileDescriptor.close();
                } catch (Exception e) {
                    AppHelpers.log(6, "MENU", "Unable to backup", e);
                    AppHelpers.toast(1, this, "Unable to backup", e, 1);
                } finally {
                    AppHelpers.closeQuietly(fileOutputStream);
                    AppHelpers.closeQuietly(openFileDescriptor);
                }
            }
        } else if (requestCode == 6588 && resultCode == RESULT_OK) {
            if (intent != null) {
                Uri data = intent.getData();
                data.getPath();
                AppHelpers.debug("MAIN", "URI" + data);
                InputStream inputStream = null;
                try {
                    inputStream = AppHelpers.openUri(data, this);
                    AppHelpers.debug("MENU", "Restoring from " + data);
                    // importFromZip reads the archive and returns a map of preferences; its size
                    // is logged before saveAll writes the map back.
                    Map importFromZip = DatabaseManager.getInstance().importFromZip(inputStream);
                    AppHelpers.debug("MENU", "Restoring preference: " + importFromZip.size());
                    AppPreferences.getInstance().saveAll(importFromZip);
                } catch (Exception e) {
                    AppHelpers.log(6, "MENU", "Unable to restore", e);
                    AppHelpers.toast(1, this, "Unable to restore", e, 1);
                } finally {
                    // The stream is closed whether or not the restore failed, and a failing close
                    // is ignored.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception unused) {
                        }
                    }
                }
                AppHelpers.toastInfo(this, "");
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request 50 is handled. An empty result array, as when the request is interrupted,
        // or a denial leaves media unloaded.
        if (requestCode != 50) {
            return;
        }
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            // A failure while reloading is logged and swallowed so that the permission callback
            // does not throw.
            loadMedia(this.versionCode, this.loader, true);
        } catch (Exception e) {
            AppHelpers.log(6, "RECITER", "Reloading media", e);
        }
    }

    /**
     * When restart is true, the initialized flag and the loader's counts are cleared before initialize
     * is called, so the start-up chain runs again. onCreate passes false; the permission path and
     * the reload after the download pass true.
     */
    public final void loadMedia(int versionCode, LoadingProgress loadingProgress, boolean restart) {
        if (restart) {
            PlaybackController.getInstance().initialized = false;
            loadingProgress.completedSteps = 0;
            loadingProgress.progress = 0;
            loadingProgress.statusView = null;
            loadingProgress.startTime = System.nanoTime();
        }
        // initialize receives true as its second argument here, whereas PartsActivity passes false
        // with no progress tracker. The help pager is built fresh on every call with the given
        // version code.
        PlaybackController.getInstance().initialize(this, true, loadingProgress, new HelpStartupPager(this, versionCode));
    }
}
