package app.menu;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the hover state of appcompat's CascadingMenuPopup, under its name, which androidx keeps
 * package-private: the handler that opens submenus on hover, the menus showing (CascadingMenuInfo
 * entries) and the flag set while one of them is closed. PagesMenuCallback's hover role and
 * MenuActionTask kind 0 (the library's hover code copies) read it.
 */
public final class CascadingMenuPopup {
    public Handler handler;
    public final List showingMenus = new ArrayList();
    public boolean closingMenu;
}
