/*
 * Closes the reader's speed and pitch dialog and refreshes the player button; the activity and
 * dialog are supplied by whoever builds the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.welvetra.mquran.PagesActivity;

/**
 * OK button of the reader's speed and pitch dialog (kind 2): the values are already stored by the
 * seek bars, so it closes the dialog and shows the speed on the player button.
 */
public final class PlaybackDialogListener implements View.OnClickListener {

    public final PagesActivity activity;
    public final Dialog dialog;
    public final int kind;

    public PlaybackDialogListener(PagesActivity activity, Dialog dialog, int kind) {
        this.activity = activity;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // Dismissing is enough because nothing is saved here; updateSpeedIcon then reads the speed
        // already stored.
        dialog.dismiss();
        activity.updateSpeedIcon();
    }
}
