/*
 * Animation listener for an action-mode context bar. It shows the bar when the animation starts.
 * When the animation ends it applies savedVisibility, unless the animation was canceled in
 * between.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import androidx.core.view.ViewPropertyAnimatorListener;

public final class ActionModeCloseListener implements ViewPropertyAnimatorListener {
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
        // A canceled animation leaves the bar visible, because onAnimationStart made it visible
        // and nothing resets it here.
        if (canceled) {
            return;
        }
        final ActionBarContextView bar = this.bar;
        bar.setVisibility(savedVisibility);
    }

    @Override
    public final void onAnimationStart(View view) {
        bar.setVisibility(View.VISIBLE);
        canceled = false;
    }

    @Override
    public final void onAnimationCancel(View view) {
        canceled = true;
    }
}
