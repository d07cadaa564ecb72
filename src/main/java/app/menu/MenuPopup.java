/*
 * Smallest contract for a popup menu: show it, dismiss it, check whether it is showing, and reach
 * its drop-down list.
 */
package app.menu;

import androidx.appcompat.widget.MenuPopupWindow;

public interface MenuPopup {
    void show();

    void dismiss();

    boolean isShowing();

    MenuPopupWindow.MenuDropDownListView getListView();
}
