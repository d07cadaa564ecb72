/*
 * Background filter for an entity list: the query runs off the UI thread and the resulting cursor
 * is handed to the adapter on it.
 */
package filter;

import android.database.Cursor;
import android.widget.Filter;

import app.ui.entity.EntityFilterAdapter;

/** Kind 1: re-queries an entity list for rows where some column contains the typed text. */
public final class FilterWorker extends Filter {
    public final EntityFilterAdapter adapter;
    public final int kind;

    public FilterWorker(EntityFilterAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // The query uses the adapter's entity and current sort order with the typed text.
        Cursor cursor = EntityFilterAdapter.calcCursor(adapter.entity, adapter.selectedOrder, constraint);
        results.values = cursor;
        // getCount makes the query run here, off the UI thread.
        results.count = cursor.getCount();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // The constraint is kept on the adapter with the cursor it produced.
        adapter.filterConstraint = constraint;
        adapter.swapCursor((Cursor) results.values);
    }
}
