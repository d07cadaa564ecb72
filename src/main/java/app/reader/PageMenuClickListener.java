/*
 * Reacts to taps on the page reader's controls, with each listener instance bound to one action
 * number given at construction. Most actions work through the shared PlaybackController singleton:
 * they move its pager, start, stop or step playback from its current verse separator, or recolor
 * its page views. Others open dialogs or screens for playback speed and pitch, sharing (handed to
 * ShareDialogListener with action 0), verse details, reciter choice and repeat settings. Playing
 * and stepping fall back to the current page's first entry when the current separator is null or
 * lies on another page.
 */
package app.reader;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.support.v4.media.AppHelpers;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welvetra.mquran.BookDetailActivity;
import com.welvetra.mquran.ChooseReciterActivity;
import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.R;

import app.database.AppPreferences;
import app.index.Ayah;
import app.index.Page;
import app.quran.position.PagePosition;
import app.quran.position.PhrasePosition;
import app.quran.position.Position;
import app.ui.PlaybackDialogListener;

import java.util.HashSet;

import net.sf.talmetec.gui.SeekbarWithIntervals;

public final class PageMenuClickListener implements View.OnClickListener {
   public final PagesActivity activity;
   public final int action;
   public PageMenuClickListener(final PagesActivity activity, final int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(final View v) {
      // Action numbers without a case of their own, including negatives and values above 9, turn
      // back one page; action 1 turns forward one.
      switch (this.action) {
         default:
            final PlaybackController instance = PlaybackController.getInstance();
            instance.pager.setCurrentItem(instance.pager.getCurrentItem() - 1);
            return;
         case 1:
            final PlaybackController instance2 = PlaybackController.getInstance();
            instance2.pager.setCurrentItem(1 + instance2.pager.getCurrentItem());
            return;
         case 0:
            this.activity.finish();
            return;
         case 7:
            final Dialog dialog = new Dialog(activity);
            dialog.setTitle(R.string.setplaybackspeed);
            dialog.setContentView(R.layout.playback_layout);
            final TextView speedLabel = (TextView) dialog.findViewById(R.id.level_speed_txt);
            final SeekbarWithIntervals speedSeekbar = (SeekbarWithIntervals) dialog.findViewById(R.id.level_speed_seek);
            final TextView pitchLabel = (TextView) dialog.findViewById(R.id.level_pitch_txt);
            final SeekbarWithIntervals pitchSeekbar = (SeekbarWithIntervals) dialog.findViewById(R.id.level_pitch_seek);
            // The speed and pitch dialog is built anew on every tap, and its state is read from
            // preferences and the controller each time.
            final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.disablePitchAndSpeed);
            // "disablePitch" defaults to true, so the pitch row is hidden unless that preference
            // was turned off.
            if (AppPreferences.getInstance().getBoolean("disablePitch", true)) {
               pitchLabel.setVisibility(View.GONE);
               pitchSeekbar.setVisibility(View.GONE);
            } else {
               pitchLabel.setVisibility(View.VISIBLE);
               pitchSeekbar.setVisibility(View.VISIBLE);
            }
            // The checkbox starts from the stored disablePitchAndSpeed flag, and while that flag
            // is set both seekbars start disabled.
            if (AppPreferences.getInstance().getBoolean("disablePitchAndSpeed", false)) {
               pitchSeekbar.setEnabled(false);
               speedSeekbar.setEnabled(false);
               checkBox.setChecked(true);
            } else {
               pitchSeekbar.setEnabled(true);
               speedSeekbar.setEnabled(true);
               checkBox.setChecked(false);
            }
            checkBox.setOnCheckedChangeListener(new PitchSpeedToggleListener(pitchSeekbar, speedSeekbar, checkBox));
            speedSeekbar.setIntervals(new ChoiceList(0));
            // Seekbar progress is the percentage minus 70, so a max of 180 spans 70% to 250%. A
            // speed of 1.0 gives progress 30 and the label 100%; 1.25 gives 55 and 125%. The int
            // cast truncates, so fractions of a percent are dropped.
            speedSeekbar.setMax(180);
            speedSeekbar.setProgress((int) (100.0f * PlaybackController.getInstance().speed) - 70);
            speedLabel.setText(activity.getString(R.string.speed) + " " + Integer.toString(speedSeekbar.getProgress() + 70) + "%");
            pitchSeekbar.setIntervals(new ChoiceList(1));
            // Pitch uses the same offset of 70 with a max of 60, covering 70% to 130%; a pitch of
            // 0.8 gives progress 10 and the label 80%.
            pitchSeekbar.setMax(60);
            pitchSeekbar.setProgress((int) (100.0f * PlaybackController.getInstance().pitch) - 70);
            pitchLabel.setText(activity.getString(R.string.pitch) + " " + Integer.toString(pitchSeekbar.getProgress() + 70) + "%");
            // Speed is paired with 0 and pitch with 1, both for the interval lists and for the
            // change listeners.
            speedSeekbar.setOnSeekBarChangeListener(new SeekBarListener(activity, speedLabel, 0));
            pitchSeekbar.setOnSeekBarChangeListener(new SeekBarListener(activity, pitchLabel, 1));
            final Button button = (Button) dialog.findViewById(R.id.level_ok);
            // PlaybackDialogListener with action 2 handles the OK button and receives the dialog
            // itself.
            button.setOnClickListener(new PlaybackDialogListener(activity, dialog, 2));
            dialog.show();
            // The speed icon is refreshed as soon as the dialog opens, because show does not wait
            // for the user to confirm a value.
            activity.updateSpeedIcon();
            return;
         case 6:
            // One button both starts and stops playback: while the activity reports playing, it
            // only stops. Otherwise playback needs a stored reciter, and a null or empty reciter
            // sends the user to choose one first.
            if (!activity.playing) {
               final String string = AppPreferences.getInstance().getString("reciter");
               final boolean noSelection = string == null || string.length() == 0;
               if (!noSelection) {
                  Ayah ayah = PlaybackController.getInstance().currentSeparator;
                  final Page currentPage = PlaybackController.getInstance().currentPage;
                  // A separator that belongs to another page is replaced by this page's first
                  // entry, so playback starts on the page being shown.
                  if (ayah == null || ayah.page != currentPage) {
                     ayah = currentPage.firstEntry();
                  }
                  PlaybackController.getInstance().playSegment(ayah, true);
                  return;
               }
               final int index = PlaybackController.getInstance().currentPage.number;
               final PagePosition value = new PagePosition();
               value.page = index;
               // Without a reciter, the current page number travels as a PagePosition in the PAGE
               // extra, and the choice screen's result comes back under request code 6486.
               final Intent intentTo = new Intent(activity, ChooseReciterActivity.class);
               intentTo.putExtra("PAGE", value);
               activity.startActivityForResult(intentTo, 6486);
               return;
            } else {
               PlaybackController.getInstance().stopPlayback();
               return;
            }
         case 5:
            final Ayah startSeparator = PlaybackController.getInstance().currentSeparator;
            Ayah previousSeparator = startSeparator;
            final Page currentPage2 = PlaybackController.getInstance().currentPage;
            // With no usable separator on this page, the step starts at the page's first entry
            // instead of stepping back. Otherwise it follows the previous link, and a null link
            // only writes an info line tagged PAGE.
            if (previousSeparator == null || previousSeparator.page != currentPage2) {
               previousSeparator = currentPage2.firstEntry();
            } else {
               previousSeparator = previousSeparator.previous;
            }
            if (previousSeparator != null) {
               PlaybackController.getInstance().playSegment(previousSeparator, true);
               return;
            }
            final String log = "PAGE";
            final StringBuilder sb = new StringBuilder();
            sb.append("No previous separator found for ");
            sb.append(startSeparator);
            AppHelpers.info(log, sb.toString());
            return;
         case 4:
            final Ayah startSeparator2 = PlaybackController.getInstance().currentSeparator;
            Ayah nextSeparator = startSeparator2;
            final Page currentPage3 = PlaybackController.getInstance().currentPage;
            // This mirrors the previous step using the next link; a null next link leaves playback
            // untouched and only logs.
            if (nextSeparator == null || nextSeparator.page != currentPage3) {
               nextSeparator = currentPage3.firstEntry();
            } else {
               nextSeparator = nextSeparator.next;
            }
            if (nextSeparator != null) {
               PlaybackController.getInstance().playSegment(nextSeparator, true);
               return;
            }
            final String log2 = "PAGE";
            final StringBuilder sb2 = new StringBuilder();
            sb2.append("No next separator found for ");
            sb2.append(startSeparator2);
            AppHelpers.info(log2, sb2.toString());
            return;
         case 3:
            final Ayah currentSeparator2 = PlaybackController.getInstance().currentSeparator;
            // Verse details need a current separator, so without one the tap does nothing; the
            // detail screen's result returns under request code 47587.
            if (currentSeparator2 != null) {
               // Ayah.verse holds the chapter and Ayah.chapter the verse, as ofVerse takes them.
               final PhrasePosition position2 = Position.ofVerse(currentSeparator2.verse, currentSeparator2.chapter);
               final Intent detailIntent = new Intent();
               detailIntent.setClass(this.activity, BookDetailActivity.class);
               detailIntent.putExtra("LINK", position2);
               this.activity.startActivityForResult(detailIntent, 47587);
               return;
            }
            return;
         case 2:
            final Ayah currentSeparator = PlaybackController.getInstance().currentSeparator;
            if (currentSeparator != null) {
               final PhrasePosition position = Position.ofVerse(currentSeparator.verse, currentSeparator.chapter);
               final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity);
               alertDialogBuilder.setTitle(this.activity.getString(R.string.share));
               // The order of the items fixes the index ShareDialogListener receives: 0 copy, 1
               // copy with translation, 2 share text, 3 share text with translation, 4 share as
               // image.
               final String[] list = { this.activity.getString(R.string.copyInClipboard), this.activity.getString(R.string.copyInClipboardTrans), this.activity.getString(R.string.share_as_text), this.activity.getString(R.string.share_as_textTrans), this.activity.getString(R.string.share_as_image) };
               final ShareDialogListener listener = new ShareDialogListener(this, position, 0);
               alertDialogBuilder.setItems(list, listener);
               // Cancel has no listener and only closes the menu.
               alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
               alertDialogBuilder.show();
            }
            return;
         case 9:
            // redraw every page inverted and desaturated
            for (final PageView pageView : (HashSet<PageView>) PlaybackController.getInstance().getPageViews()) {
               final Bitmap pageBitmap = pageView.pageBitmap;
               // Each pass draws the view's pageBitmap into a new ARGB bitmap of the same size and
               // hands that copy to the view.
               final Bitmap bitmap = Bitmap.createBitmap(pageBitmap.getWidth(), pageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
               final Canvas canvas = new Canvas(bitmap);
               final Paint paint = new Paint();
               final ColorMatrix setSaturation = new ColorMatrix();
               setSaturation.setSaturation(0.0f);
               final ColorMatrix set = new ColorMatrix();
               // The matrix maps each color channel c to 255 minus c and keeps alpha. preConcat
               // makes the zero-saturation matrix apply first, so a page is turned grey and then
               // inverted: white paper becomes black and black text becomes white.
               set.set(new float[] { -1.0f, 0.0f, 0.0f, 0.0f, 255.0f, 0.0f, -1.0f, 0.0f, 0.0f, 255.0f, 0.0f, 0.0f, -1.0f, 0.0f, 255.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f });
               set.preConcat(setSaturation);
               paint.setColorFilter(new ColorMatrixColorFilter(set));
               canvas.drawBitmap(pageBitmap, 0.0f, 0.0f, paint);
               pageView.setImage(bitmap);
            }
            return;
         case 8:
            // The repeat dialog opens with no preset values.
            this.activity.showRepeatDialog(null, null);
            return;
      }
   }
}
