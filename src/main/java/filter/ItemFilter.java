/*
 * Narrows an ItemAdapter by title: matches are found off the UI thread and stored as the adapter's
 * filtered list.
 */
package filter;

import android.widget.Filter;

import webview.ItemAdapter;
import webview.ItemEntry;

import java.util.ArrayList;
import java.util.Locale;

/** Keeps the entries of an ItemAdapter whose title contains the typed text; none typed, all. */
public final class ItemFilter extends Filter {
    public final ItemAdapter adapter;

    public ItemFilter(ItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        if (constraint == null || constraint.length() == 0) {
            // Empty input leaves values null, which publishResults stores as the filtered list.
            return results;
        }
        // Both sides are lower-cased with Locale.ROOT, so matching ignores case the same way on
        // every device locale.
        String text = constraint.toString().toLowerCase(Locale.ROOT);
        ArrayList<ItemEntry> kept = new ArrayList<ItemEntry>();
        for (Object o : adapter.items) {
            ItemEntry entry = (ItemEntry) o;
            // Entries without a title never match a typed text.
            if (entry.data.title != null && entry.data.title.toLowerCase(Locale.ROOT).contains(text)) {
                kept.add(entry);
            }
        }
        results.values = kept;
        results.count = kept.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Replaces the adapter's filtered list, then redraws it.
        adapter.filteredItems = (ArrayList) results.values;
        adapter.notifyDataSetChanged();
    }
}
