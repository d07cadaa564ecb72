package app.menu;

import app.ui.ListViewBase;

/**
 * Popup menu contract. getListView returns the list that shows the items.
 */
public interface MenuPopup {
    void show();

    void dismiss();

    boolean isShowing();

    ListViewBase getListView();
}
