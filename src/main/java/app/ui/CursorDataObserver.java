/*
 * Keeps a CursorListAdapter's dataValid flag in step with its cursor and redraws the list.
 * onChanged marks the data usable and onInvalidated marks it unusable; both then call
 * notifyDataSetChanged on the same adapter.
 */
package app.ui;

import android.database.DataSetObserver;

import app.list.CursorListAdapter;

/** Tells a cursor adapter that its cursor's data changed or became invalid. */
public final class CursorDataObserver extends DataSetObserver {
    public final CursorListAdapter adapter;

    public CursorDataObserver(CursorListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        // The flag is set before notifying, so the redraw that follows already sees the new state.
        adapter.dataValid = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        adapter.dataValid = false;
        adapter.notifyDataSetChanged();
    }
}
