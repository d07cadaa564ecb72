/*
 * Applies the disable pitch and speed checkbox. Checking it disables both seekbars and stores true
 * under disablePitchAndSpeed; unchecking reverses both steps. PlaybackThread reads that flag on
 * each run and forces a rate and pitch of 1.0 when it is set. Both branches then stop playback and
 * call initSonic, so the next play uses the new setting.
 */
package app.reader;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.database.AppPreferences;
import net.sf.talmetec.gui.SeekbarWithIntervals;

public final class PitchSpeedToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SeekbarWithIntervals pitchSeekbar;
    public final SeekbarWithIntervals speedSeekbar;
    public final CheckBox checkBox;

    public PitchSpeedToggleListener(SeekbarWithIntervals pitchSeekbar, SeekbarWithIntervals speedSeekbar, CheckBox checkBox) {
        this.pitchSeekbar = pitchSeekbar;
        this.speedSeekbar = speedSeekbar;
        this.checkBox = checkBox;
    }

    @Override
    public final void onCheckedChanged(CompoundButton v, boolean isChecked) {
        CompoundButton box = this.checkBox;
        View speedBar = this.speedSeekbar;
        View pitchBar = this.pitchSeekbar;

        if (isChecked) {
            pitchBar.setEnabled(false);
            speedBar.setEnabled(false);
            // CompoundButton only notifies listeners when the state actually changes. Setting the
            // box to the state it already has does not call this method again.
            box.setChecked(true);
            AppPreferences.getInstance().putBoolean("disablePitchAndSpeed", Boolean.TRUE);
            PlaybackController readerController = PlaybackController.getInstance();
            // Playback stops before initSonic, so the player is reinitialised while nothing is
            // playing.
            readerController.stopPlayback();
            readerController.initSonic();
        } else {
            pitchBar.setEnabled(true);
            speedBar.setEnabled(true);
            box.setChecked(false);
            AppPreferences.getInstance().putBoolean("disablePitchAndSpeed", Boolean.FALSE);
            PlaybackController readerController = PlaybackController.getInstance();
            readerController.stopPlayback();
            readerController.initSonic();
        }
    }
}
