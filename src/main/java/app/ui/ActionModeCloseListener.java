package app.ui;

import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import app.anim.ViewAnimationListener;

/**
 * Completion listener for the context bar's animation. A cancelled run skips the end-of-animation
 * work.
 */
public final class ActionModeCloseListener implements ViewAnimationListener {
    public boolean canceled;
    public int savedVisibility;
    public final ActionBarContextView bar;
    
    public ActionModeCloseListener(ActionBarContextView view) {
        super();
        bar = view;
        canceled = false;
    }
    
    @Override
    public final void onAnimationEnd(View view) {
        // canceled is reset in onAnimationStart, so a later run of this listener ends normally.
        if (canceled) {
            return;
        }
        final ActionBarContextView bar = this.bar;
        bar.g = null;
        // savedVisibility stays 0 unless it is assigned before the animation ends.
        ActionBarContextView.b(bar, savedVisibility);
    }

    @Override
    public final void onAnimationStart(View view) {
        ActionBarContextView.a(bar);
        canceled = false;
    }

    @Override
    public final void onAnimationCancel(View view) {
        canceled = true;
    }
}
