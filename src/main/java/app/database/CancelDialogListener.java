/*
 * Cancels whichever dialog was clicked, ignoring which button fired.
 */
package app.database;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}
