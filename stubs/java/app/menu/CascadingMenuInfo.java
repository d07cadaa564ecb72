package app.menu;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Stands in for appcompat's CascadingMenuPopup.CascadingMenuInfo (package-private in androidx), under
 * the same name: one showing menu of the cascade.
 */
public final class CascadingMenuInfo {
    /**
     * Only menu is kept, and it is not final; appcompat's CascadingMenuInfo also holds the popup
     * window and its position.
     */
    public MenuBuilder menu;
}
