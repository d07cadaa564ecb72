/*
 * Drives the licence flow of DataDownloaderService through Robolectric with the main looper's
 * clock. One test stores a validator state that would grant access and shows a start command
 * resets it, reports a single state and binds nothing; the other queues a check that gets no
 * answer and watches it time out between nine and eleven seconds, after which a new start is
 * handled again.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Messenger;
import android.provider.Settings;
import android.support.v4.media.AppHelpers;
import app.license.LicenseChecker;
import app.license.LicenseCheckerCallback;
import app.license.LicenseRequestParams;
import app.license.LicenseResponseTask;
import app.license.LicenseValidator;
import app.reader.LicenseResultPolicy;
import app.ui.DispatchTask;
import com.welvetra.mquran.DataDownloaderService;
import com.welvetra.mquran.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import progress.ClientHelper;
import progress.NotificationListener;
import progress.Progress;

/** PLAN.md rule 5: the licence check stays in force; its reset, its refusal without a bind and its timeout. */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Status codes from the bound client, in order of arrival.
     */
    final List<Integer> states = new ArrayList<>();

    ServiceController<DataDownloaderService> service() {
        ShadowEnvironment.addExternalDir("sdcard");
        // Cleared so each service starts with no check in progress.
        LicenseActivityHost.setChecking(false);
        ServiceController<DataDownloaderService> service = Robolectric.buildService(DataDownloaderService.class).create();
        ClientHelper client = new ClientHelper(new NotificationListener() {
            public void onMessenger(Messenger messenger) {}
            public void onStatusChanged(int state) { states.add(state); }
            public void onProgress(Progress p) {}
        });
        service.get().onBind(new Intent().putExtra("EMH", client.messenger));
        return service;
    }

    /**
     * Built from the same salt, package and android_id every time, so a new instance reads the
     * state an earlier one committed.
     */
    LicenseValidator policy() {
        return new LicenseValidator(app, new LicenseRequestParams(DataDownloaderService.SALT, app.getPackageName(),
                Settings.Secure.getString(app.getContentResolver(), "android_id")));
    }

    @Test
    public void checkResetsThePolicyBindsNothingAndStaysAtChecking() throws Exception {
        assertEquals("", app.getString(R.string.api));
        try {
            AppHelpers.H("aGlkZGVu");
            fail("AppHelpers.H decoded");
        } catch (app.codec.LicenseDecodeException expected) {
        }
        LicenseValidator stored = policy();
        // Stores a RETRY response with a validity far in the future, committed so the service
        // finds it.
        stored.processServerResponse(LicenseValidator.RETRY);
        stored.setValidityTimestamp(Long.toString(Long.MAX_VALUE));
        stored.preferences.commit();

        service().startCommand(0, 1);
        // Advances the looper clock 30 seconds so delayed work due in that span runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(List.of(2), states);
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        // A fresh validator shows the stored state reset: RETRY kept, validity and retry count
        // zeroed, access refused.
        LicenseValidator reset = policy();
        assertEquals(LicenseValidator.RETRY, reset.lastResponse);
        assertEquals(0, reset.validityTimestamp);
        assertEquals(0, reset.retryCount);
        assertFalse(reset.allowAccess());
        // No thread named Downloader is running, so no download started.
        for (Thread thread : Thread.getAllStackTraces().keySet()) assertFalse("Downloader".equals(thread.getName()));
    }

    @Test
    public void aCheckThatTimesOutEndsAsFailedAndClearsTheCheckingFlag() throws Exception {
        ServiceController<DataDownloaderService> service = service();
        LicenseValidator policy = policy();
        LicenseChecker checker = new LicenseChecker(service.get(), policy, "");
        // Set as a running check leaves it, so the timeout path has a flag to clear.
        LicenseActivityHost.setChecking(true);
        checker.pendingChecks.offer(new LicenseResponseTask(policy, new LicenseResultPolicy(0),
                new LicenseCheckerCallback(new DispatchTask(service.get(), service.get(), null), policy), 1, app.getPackageName(), "1"));
        checker.runChecks();
        // Nothing is reported at nine seconds; by eleven the check has failed with state 16.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(List.of(), states);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(16), states);
        // The timeout counts one retry and leaves access refused, and the check is removed from
        // those in progress.
        assertEquals(1, policy.retryCount);
        assertFalse(policy.allowAccess());
        assertTrue(checker.checksInProgress.isEmpty());

        // A later start command is handled again and reports state 2, appended after the 16.
        service.startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(16, 2), states);
    }
}
