/*
 * Starts a new area selection on the current page view. On click it colors the view with the entry
 * at index in the shared colors array and opens a support action mode driven by an
 * AreaNoteCallback.
 */
package app.reader;

import android.view.View;

import com.welvetra.mquran.PagesActivity;

public final class AreaClickListener implements View.OnClickListener {
	public final PagesActivity activity;
    public final int[] colors;
    public final int index;

    public AreaClickListener(PagesActivity activity, int[] colors, int index) {
        this.activity = activity;
        this.colors = colors;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        // The same page view receives the color and is passed to the callback, so the action mode
        // acts on the view being colored.
        PageView currentView = PlaybackController.getInstance().getCurrentPageView();
        currentView.setSelectAreaColor(this.colors[this.index]);
        PagesActivity pagesActivity = this.activity;
        AreaNoteCallback listener = new AreaNoteCallback(pagesActivity, currentView);
        // The returned mode is stored on the activity's public actionMode field.
        pagesActivity.actionMode = pagesActivity.startSupportActionMode(listener);
        // start a fresh selection on the page
        currentView.selectionMode = 2;
        currentView.pendingRedraw = false;
        currentView.selectTop = -1;
        currentView.selectBottom = -1;
    }
}
