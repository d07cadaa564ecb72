/*
 * Pairs two untyped references, whose meaning depends on who builds the pair, and hands toolbar
 * menu clicks to a PagesMenuCallback.
 */
package app.ui;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.menu.PagesMenuCallback;

/**
 * A pair (owner, value). As the entity layer's save callback it holds (finder, entity). With an
 * EntityListFragment as owner it is the list toolbar's command handler (export, create, HTTP
 * server and import).
 */
public final class LoadListener implements Toolbar.OnMenuItemClickListener {
    public final Object owner;
    public final Object value;

    public LoadListener(Object owner, Object value) {
        this.owner = owner;
        this.value = value;
    }

    /** The list toolbar's commands: PagesMenuCallback kind 16 runs them. */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // A fresh callback is built on every click with this pair, so it reads owner and value at
        // that moment; its answer tells the toolbar whether the item was handled.
        return new PagesMenuCallback(16, this).onMenuItemClick(item);
    }
}
