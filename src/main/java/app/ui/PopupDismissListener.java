/*
 * When the popup is dismissed, removes the given global-layout listener from its anchor view's
 * tree observer, so the listener stops running once the popup is gone.
 */
package app.ui;

import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import androidx.appcompat.widget.ListPopupWindow;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {
	public final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	public final ListPopupWindow popup;
	
	public PopupDismissListener(ListPopupWindow popup, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
		this.popup = popup;
		this.layoutListener = layoutListener;
	}

	@Override
	public final void onDismiss() {
		// The observer comes from the current anchor, so the listener must have been added to that
		// same view's observer.
		ViewTreeObserver vto = popup.getAnchorView().getViewTreeObserver();
		if (vto != null) {
			vto.removeGlobalOnLayoutListener(layoutListener);
		}

	}
}
