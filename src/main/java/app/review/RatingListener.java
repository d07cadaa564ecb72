/*
 * Saves a rating bar's value for one position in AppPreferences and copies it into the list entry
 * that PlaybackController currently holds, then refreshes that list. Mode 0 stores the read level
 * under itemreadlevel plus the position's string, and every other mode stores the learn level
 * under itemlearnlevel.
 */
package app.review;

import android.widget.RatingBar;

import app.database.AppPreferences;
import app.quran.position.Position;
import app.reader.PlaybackController;
import webview.ItemEntry;

public final class RatingListener implements RatingBar.OnRatingBarChangeListener {

    public final int mode;
    public final Position item;

    public RatingListener(Position s, int what) {
        this.mode = what;
        this.item = s;
    }

    @Override
    public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        int mode = this.mode;
        Position item = this.item;
        // fromUser is not checked, so a rating set from code is stored as well.
        switch (mode) {
            case 0: {
                AppPreferences.getInstance().putFloat("itemreadlevel" + item, rating);
                ItemEntry themeSettings = PlaybackController.getInstance().themeSettings;
                // No card is set when the detail was opened from the pages screen.
                if (themeSettings != null) {
                    themeSettings.data.readLevel = rating;
                    themeSettings.notifyAdapter();
                }
                break;
            }
            default: {
                AppPreferences.getInstance().putFloat("itemlearnlevel" + item, rating);
                ItemEntry themeSettings = PlaybackController.getInstance().themeSettings;
                if (themeSettings != null) {
                    themeSettings.data.learnLevel = rating;
                    themeSettings.notifyAdapter();
                }
                break;
            }
        }
    }
}
