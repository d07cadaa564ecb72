package app.ui;

import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import app.menu.MenuLayoutListener;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {
	public final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	public final PopupMenuWindow popup;
	
	public PopupDismissListener(PopupMenuWindow popup, MenuLayoutListener layoutListener) {
		this.popup = popup;
		this.layoutListener = layoutListener;
	}

	@Override
	public final void onDismiss() {
		// Unhooks the layout listener when the popup closes, so the anchor's tree stops calling
		// into a dismissed popup.
		ViewTreeObserver vto = popup.anchorView.getViewTreeObserver();
		if (vto != null) {
			vto.removeGlobalOnLayoutListener(layoutListener);
		}

	}
}
