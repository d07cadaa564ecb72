package app.menu;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Stands in for appcompat's CascadingMenuPopup.CascadingMenuInfo (package-private in androidx):
 * one showing menu of the cascade.
 */
public final class PageSizer {
    public MenuBuilder menu;
}
