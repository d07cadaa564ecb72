package app.reader;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.index.Ayah;
import app.quran.position.Position;

import com.welvetra.mquran.PagesActivity;

public final class VerseButtonListener implements View.OnClickListener {

    public final int mode;
    public final PagesActivity activity;
    public final Button btnFrom;

    public VerseButtonListener(PagesActivity activity, Button btnFrom, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.btnFrom = btnFrom;

    }

    /**
     * Mode 0 sets the start position. Any other value sets the end, hides the range panel (8 is
     * View.GONE) and opens the repeat dialog from repeatFrom to repeatTo. Nothing happens while no separator
     * is current.
     */
    @Override
    public final void onClick(View v) {
        TextView button = btnFrom;
        Ayah ayah;
        switch(mode) {
            case 0:
                ayah = PlaybackController.getInstance().currentSeparator;
                if (ayah != null) {
                    activity.repeatFrom = Position.ofVerse(ayah.verse.intValue(), ayah.chapter.intValue());
                    button.setText("F" + activity.repeatFrom.toString());
                }
                break;
            default:
                ayah = PlaybackController.getInstance().currentSeparator;
                if (ayah != null) {
                    activity.repeatTo = Position.ofVerse(ayah.verse.intValue(), ayah.chapter.intValue());
                    button.setText("F" + activity.repeatTo.toString());
                    activity.rightDrawer.setVisibility(View.GONE);
                    activity.showRepeatDialog(activity.repeatFrom, activity.repeatTo);
                }
        }
    }
}
