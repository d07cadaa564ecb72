/*
 * Checks that CreateDefaultDocumentActivity, given a "fileName" extra, finishes during create with
 * RESULT_OK and a file Uri for that name under the app's external "Documents" files directory.
 */
package net.sf.talmetec.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The activity answers at once with the Uri of the named document file. */
@RunWith(RobolectricTestRunner.class)
public class CreateDefaultDocumentActivityTest {

    @Test
    public void returnsTheFileUriOfTheNamedDocument() {
        CreateDefaultDocumentActivity activity = Robolectric.buildActivity(CreateDefaultDocumentActivity.class,
                new Intent().putExtra("fileName", "notes.csv")).create().get();
        // Only create has run, so the result is set and finish is called in onCreate.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri uri = shadowOf(activity).getResultIntent().getData();
        assertEquals("file", uri.getScheme());
        assertTrue(uri.getPath(), uri.getPath().startsWith(activity.getExternalFilesDir("Documents").getPath())
                && uri.getPath().endsWith("/notes.csv"));
    }
}
