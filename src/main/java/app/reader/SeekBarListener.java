/*
 * Applies a seek bar's position to one playback setting, chosen by mode. Speed and pitch become a
 * factor that is stored on the controller, in the preferences, and on the player manager and its
 * current player. The repeat modes store a code from PagesActivity.toRepeatCode under their own
 * preference key and refresh the repeat icon.
 */
package app.reader;

import android.widget.SeekBar;
import android.widget.TextView;

import app.database.AppPreferences;
import app.player.AudioPlayer;
import app.player.PlayerManager;

import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.R;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
   /**
    * 0 is speed, 1 is pitch, and 2 to 6 are the repeat keys for aya, page, sura, quarter and part;
    * any other value writes repeatBloc.
    */
   public final int mode;
   public final PagesActivity activity;
   public final TextView label;

   public SeekBarListener(PagesActivity activity, TextView label, int mode)
   {
      this.mode = mode;
      this.activity = activity;
      this.label = label;
   }

   /**
    * Nothing checks fromUser, so progress set from code also writes the preferences.
    */
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
   {
      // Modes 0 and 1 set speed and pitch in percent starting at 70; the others store a repeat count.
      switch (this.mode) {
         case 0: {
            String title = this.activity.getString(R.string.speed);
            // Progress 30 gives 100% and a speed of 1.0, while progress 0 gives 0.7.
            int percent = progress + 70;
            this.label.setText(title + " " + Integer.toString(percent) + "%");
            PlaybackController controller = PlaybackController.getInstance();
            float speed = (float)percent / 100.0F;
            controller.speed = speed;
            AppPreferences.getInstance().putFloat("playbackspeed", speed);
            PlayerManager manager = controller.sonicStretcher;
            // Without a player manager, only the controller and the preference change.
            if(manager != null) {
               // The manager keeps the rate as well as passing it to the player now playing, if
               // there is one.
               Float value = manager.rate = speed;
               AudioPlayer player = manager.currentPlayer;
               if(player != null) {
                  player.setRate(value);
               }
            }

            this.activity.updateSpeedIcon();
            break;
         }
         case 1: {
            String title = this.activity.getString(R.string.pitch);
            int percent = progress + 70;
            this.label.setText(title + " " + Integer.toString(percent) + "%");
            PlaybackController controller = PlaybackController.getInstance();
            // Pitch uses the same offset, so progress 50 gives 120% and a factor of 1.2.
            float pitch = (float)percent / 100.0F;
            controller.pitch = pitch;
            AppPreferences.getInstance().putFloat("playbackpitch", pitch);
            PlayerManager manager = controller.sonicStretcher;
            if(manager != null) {
               Float value = manager.pitch = pitch;
               AudioPlayer player = manager.currentPlayer;
               if(player != null) {
                  player.setPitch(value);
               }
            }

            // Pitch changes refresh the same speed icon.
            this.activity.updateSpeedIcon();
            break;
         }
         case 2:
            // The stored value is what toRepeatCode derives from progress, not the raw progress;
            // the value comes before the key.
            AppPreferences.getInstance().putInt(PagesActivity.toRepeatCode(this.activity, progress), "repeatAya");
            this.activity.updateRepeatIcon();
            break;
         case 3:
            AppPreferences.getInstance().putInt(PagesActivity.toRepeatCode(this.activity, progress), "repeatPage");
            this.activity.updateRepeatIcon();
            break;
         case 4:
            AppPreferences.getInstance().putInt(PagesActivity.toRepeatCode(this.activity, progress), "repeatSura");
            this.activity.updateRepeatIcon();
            break;
         case 5:
            AppPreferences.getInstance().putInt(PagesActivity.toRepeatCode(this.activity, progress), "repeatQuarter");
            this.activity.updateRepeatIcon();
            break;
         case 6:
            AppPreferences.getInstance().putInt(PagesActivity.toRepeatCode(this.activity, progress), "repeatPart");
            this.activity.updateRepeatIcon();
            break;
         // Modes above 6 or below 0 all store under repeatBloc.
         default:
            AppPreferences.getInstance().putInt(PagesActivity.toRepeatCode(this.activity, progress), "repeatBloc");
            this.activity.updateRepeatIcon();
      }

   }

   public final void onStartTrackingTouch(SeekBar seekBar)
   {
   }

   /**
    * Changes are saved while the bar moves, so the end of a touch needs no work.
    */
   public final void onStopTrackingTouch(SeekBar seekBar)
   {
   }
}
