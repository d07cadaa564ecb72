/*
 * Vertical layout of a SeekBar above a row of equal-width labels. setIntervals builds the labels
 * and sets the bar's range, while the other methods pass straight to the inner bar, so listeners
 * see only the bar's own events.
 */
package net.sf.talmetec.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

/**
 * A seek bar with a row of labels under it, one per interval, spread evenly.
 */
public class SeekbarWithIntervals extends LinearLayout {

    public final SeekBar seekBar;
    public final LinearLayout labels;

    public SeekbarWithIntervals(Context context) {
        this(context, null);
    }

    public SeekbarWithIntervals(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        labels = new LinearLayout(context);
        labels.setOrientation(HORIZONTAL);
        addView(labels, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * One label per item; the bar gets one step per interval between them.
     */
    public void setIntervals(List intervals) {
        // Old labels are removed so repeated calls don't pile up.
        labels.removeAllViews();
        for (Object item : intervals) {
            TextView label = new TextView(getContext());
            label.setText(String.valueOf(item));
            label.setGravity(Gravity.CENTER);
            // Width 0 with weight 1 gives every label an equal share of the row.
            labels.addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        }
        // Five items give max 4, one position per label; an empty list gives 0 instead of -1.
        seekBar.setMax(Math.max(0, intervals.size() - 1));
    }

    public void setMax(int max) {
        // A later setIntervals replaces this max, so call it after setIntervals.
        seekBar.setMax(max);
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // LinearLayout.setEnabled does not reach child views, so the bar is switched explicitly.
        seekBar.setEnabled(enabled);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBar.setOnSeekBarChangeListener(listener);
    }
}
