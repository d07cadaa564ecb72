/*
 * Tests the download screen that the storage-error dialog leads to, in two cases. Each test first
 * resets the shared state through StartTest's setup, so MainActivity starts without the expansion
 * file. The first case follows the dialog's negative button to DataDownloaderActivity and
 * DataDownloaderService. It checks that only the licence check runs: nothing is written to the OBB
 * dir and no "Downloader" thread exists. The second case installs the file first, so no dialog
 * shows. It starts the screen by hand and checks that the screen reports the file complete,
 * returns -1, and that MainActivity then reloads to all steps done.
 */
package com.welvetra.mquran.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import app.expansion.ExpansionStorage;
import app.reader.PlaybackController;
import com.welvetra.mquran.DataDownloaderActivity;
import com.welvetra.mquran.DataDownloaderService;
import com.welvetra.mquran.Launcher;
import com.welvetra.mquran.MainActivity;
import com.welvetra.mquran.R;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The download screen behind the storage-error dialog, and its check of a file in place. */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreenTest {

    @Before
    public void freshStart() {
        // Reuses StartTest's reset so the expansion file is gone, the controller flag is cleared
        // and no licence check is pending.
        new StartTest().freshStart();
    }

    @Test
    public void tryTheDownloadShowsTheLicenceCheckAndStartsNoDownload() throws Exception {
        MainActivity main = StartTest.launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Drains the work the click posted, so the started activity is recorded before it is read.
        Launcher.settle();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The second test starts the screen by hand with the same code 45558.
        assertEquals(45558, request.requestCode);

        // The service is created and its binder registered with the shadow application before the
        // screen is built, so the screen's bindService connects to this instance.
        ServiceController<DataDownloaderService> service = Robolectric.buildService(DataDownloaderService.class).create();
        shadowOf(StartTest.app).setComponentNameAndServiceForBindService(
                new ComponentName(StartTest.app, DataDownloaderService.class), service.get().onBind(new Intent()));
        // Built from the intent MainActivity started, so the screen receives the same extras.
        DataDownloaderActivity screen = Robolectric.buildActivity(DataDownloaderActivity.class, request.intent).setup().get();
        Intent started = shadowOf(StartTest.app).getNextStartedService();
        assertEquals(DataDownloaderService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not call onStartCommand by itself, so the start intent is delivered by
        // hand with flags 0 and start id 1.
        service.withIntent(started).startCommand(0, 1);
        Launcher.settle();

        assertEquals("Checking the licence…", screen.statusText.getText().toString());
        assertEquals(View.VISIBLE, screen.dashboard.getVisibility());
        assertEquals(1, shadowOf(StartTest.app).getBoundServiceConnections().size());
        assertEquals(1, shadowOf(StartTest.app).getAllStartedServices().size());
        // listFiles returns null when the directory does not exist, so both null and an empty
        // array mean no file was written.
        File[] obbFiles = main.getObbDir().listFiles();
        assertTrue(obbFiles == null || obbFiles.length == 0);
        // Every live thread is checked, so a download thread started anywhere in the process would
        // fail the test.
        for (Thread thread : Thread.getAllStackTraces().keySet()) assertFalse("Downloader".equals(thread.getName()));
    }

    @Test
    public void withTheExpansionFileInPlaceTheScreenChecksItAndMainReloads() throws Exception {
        // The storage is reloaded after installing, so it sees the file before MainActivity
        // starts; otherwise it would still hold the state the reset found.
        Launcher.installObb(StartTest.app);
        ExpansionStorage.getInstance(StartTest.app).loadExpansions(StartTest.app);
        MainActivity main = StartTest.launch();
        // With the file found, no storage-error dialog is shown and all 6 start-up steps complete.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(6, main.loader.completedSteps);
        assertEquals(View.GONE, main.findViewById(R.id.statusLayout).getVisibility());

        // The service is not running: the screen's binding (without BIND_AUTO_CREATE) gets no connection.
        shadowOf(StartTest.app).declareComponentUnbindable(new ComponentName(StartTest.app, DataDownloaderService.class));
        // Started by the test with the dialog button's request code, so that main's result
        // handling treats the result as the download screen's.
        main.startActivityForResult(new Intent(main, DataDownloaderActivity.class), 45558);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        DataDownloaderActivity screen = Robolectric.buildActivity(DataDownloaderActivity.class, request.intent).setup().get();
        Launcher.settle();
        // No service was started: the screen checks the file in place instead of starting a
        // download.
        assertNull(shadowOf(StartTest.app).getNextStartedService());
        assertEquals("The data file is complete. Press OK to load it.", screen.statusText.getText().toString());
        // The click finishes the screen with -1, which is Activity.RESULT_OK.
        screen.pauseButton.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(-1, shadowOf(screen).getResultCode());

        // Feeding the result back to main triggers the reload checked below.
        shadowOf(main).receiveResult(request.intent, -1, null);
        StartTest.settleStart(main);
        // The reload runs the start-up chain again, which sets the controller flag and ends at 6
        // of 6 steps.
        assertTrue(PlaybackController.getInstance().initialized);
        assertEquals(6, main.loader.completedSteps);
        assertEquals(6, main.loader.totalSteps);
        assertEquals(View.GONE, main.findViewById(R.id.statusLayout).getVisibility());
    }
}
