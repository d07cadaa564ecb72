/*
 * Runnable whose kind picks one of two jobs. Kind 0, posted from hover on a cascading menu item,
 * closes the menu shown after the hovered one and then opens the item's submenu. Any other kind
 * calls the Callable in task and posts its result to the Handler in item, wrapped in a
 * DispatchTask.
 */
package app.menu;

import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import app.ui.DispatchTask;

import java.util.concurrent.Callable;

public final class MenuActionTask implements Runnable {

    public final int kind;

    public final Object owner;
    public final Object task;
    public final Object item;
    public final Object menu;

    public MenuActionTask(Object owner, Object task, Object item, Object menu, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.task = task;
        this.item = item;
        this.menu = menu;
    }


    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                CascadingMenuInfo menuInfo = (CascadingMenuInfo)task;
                // Null when the hovered menu is the last one showing, so only the submenu step
                // runs. closingMenu stays true only while that menu closes.
                if (menuInfo != null) {
                    PagesMenuCallback callback = (PagesMenuCallback)owner;
                    ((CascadingMenuPopup)callback.target).closingMenu = true;
                    menuInfo.menu.close(false);
                    ((CascadingMenuPopup)callback.target).closingMenu = false;
                }
                MenuItem menuItem = (MenuItem)item;
                if (menuItem.isEnabled() && menuItem.hasSubMenu()) {
                    ((MenuBuilder)menu).performItemAction(menuItem, null, 4);
                }
                break;
            }

            default: {
                // If call() throws, the DispatchTask is still posted, carrying null.
                Object obj = null;
                try {
                    obj = ((Callable)task).call();
                } catch (Exception ignored) {
                }
                ((Handler)item).post(new DispatchTask(this, obj, 3));
            }
        }
    }
}
