package app.menu;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the hover state of appcompat's CascadingMenuPopup, which androidx keeps
 * package-private: the handler that opens submenus on hover, the menus showing (PageSizer
 * entries) and the flag set while one of them is closed. PagesMenuCallback's hover role and
 * MenuActionTask kind 0 (the library's hover code copies) read it.
 */
public final class PreferenceStore {
    public Handler handler;
    public final List pageSizers = new ArrayList();
    public boolean closingMenu;
}
