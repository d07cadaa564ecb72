/*
 * Handles a button press in a dialog owned by the main screen, choosing its work from the action
 * fixed at construction. Action 0 opens the data download screen and expects its result under
 * request code 45558. Every other action shows the app's logs. The index of the pressed button is
 * ignored.
 */
package app.reader;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.media.AppHelpers;

import com.welvetra.mquran.DataDownloaderActivity;
import com.welvetra.mquran.MainActivity;

public final class DownloaderDialogListener implements DialogInterface.OnClickListener {
   public final Activity activity;
   public final int action;
   public DownloaderDialogListener(final MainActivity activity, final int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(final DialogInterface dialogInterface, final int n) {
      switch (this.action) {
         default:
            AppHelpers.showLogs(this.activity);
            return;
         case 0:
            final int defaultFlags = DataDownloaderActivity.DEFAULT_FLAGS;
            this.activity.startActivityForResult(new Intent(this.activity, DataDownloaderActivity.class), 45558);
      }
   }
}
