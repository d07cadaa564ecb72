/*
 * Backs a RecyclerView list of one entity type with a cursor over that entity's table. calcCursor
 * turns the sort map into an ORDER BY string and the filter text into a LIKE clause over every
 * column, then runs the query through the finder registered in DatabaseManager. refreshCursor
 * rebuilds the cursor from the current sort map and filter text and swaps it in. getFilter returns
 * one FilterWorker that is created once and reused. Each bound row is read into a fresh entity
 * instance held by its EntityViewHolder.
 */
package app.ui.entity;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.media.AppHelpers;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import directory.DirectoryMode;
import app.list.CursorListAdapter;
import app.list.EntityViewHolder;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.welvetra.mquran.R;
import filter.FilterWorker;
import app.net.ExpansionIndex;
import property.PropertyIterator;
import query.QueryBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * List adapter for showing entities and supporting filtering
 */

public final class EntityFilterAdapter extends CursorListAdapter implements Filterable {

    public final Context context;
    public final EntityListFragment fragment;
    public final Entity entity;
    /**
     * Filter text that refreshCursor passes to calcCursor.
     */
    public CharSequence filterConstraint;
    /**
     * Maps Column to Boolean. Iteration order gives sort priority, and TRUE means ascending.
     */
    public final LinkedHashMap selectedOrder = new LinkedHashMap();
    public FilterWorker filter;
    public final DirectoryMode directoryMode;


    public EntityFilterAdapter(EntityListFragment fragment, FragmentActivity context, Entity entity, DirectoryMode directoryMode) {
        // The first cursor has no sort order and no filter.
        super(calcCursor(entity, null, null), entity.idColumn.columnName);
        this.fragment = fragment;
        this.directoryMode = directoryMode;
        this.context = context;
        this.entity = entity;

    }

    /*
     * Builds the sort order and the filter clause from the given columns and text,
     * then queries the entity's table directly.
     */
    public static Cursor calcCursor(Entity entity, LinkedHashMap sortedColumns, CharSequence filterConstraint) {
        final Cursor cursor;
        {
            String order = null;
            // Example: {name: TRUE, date: FALSE} gives "name  ASC ,date  DESC ". Any value other
            // than TRUE sorts descending, and an empty map leaves order null.
            if (sortedColumns != null) {
                StringBuilder so = new StringBuilder();
                Set es = sortedColumns.entrySet();
                for (Object anEs : es) {
                    Map.Entry entry = (Map.Entry) anEs;
                    Column section = (Column) entry.getKey();
                    if (so.length() > 0) {
                        so.append(",");
                    }
                    so.append(section.columnName);
                    so.append(" ");
                    if (Boolean.TRUE.equals(entry.getValue())) {
                        so.append(" ASC ");
                    } else {
                        so.append(" DESC ");
                    }
                }
                if (so.length() > 0) {
                    order = so.toString();
                }
            }

            String where = null;
            // Null or empty text adds no filter clause.
            if (filterConstraint != null && filterConstraint.length() > 0) {
                StringBuilder wws = new StringBuilder();

                PropertyIterator i = entity.getColumns();
                while (i.hasNext()) {
                    Column column = (Column) i.next();
                    // creates the column options if they are missing
                    column.getAttributes();
                }

                // quotes are doubled so the text stays inside the SQL string literal
                String escaped = filterConstraint.toString().replace("'", "''");
                i = entity.getColumns();
                // Every column, the id included, joins the OR clause. The text ab'c gives name
                // LIKE '%ab''c%' for a column called name.
                while (i.hasNext()) {
                    Column column = (Column) i.next();
                    if (wws.length() > 0) {
                        wws.append(" OR ");
                    }
                    String s2 = column.columnName + " LIKE '%" + escaped + "%'";
                    wws.append(s2);
                }
                if (wws.length() > 0) {
                    where = wws.toString();
                }
            }
            // The finder's timing counters receive the prepare and query times.
            TimedCursorQuery finder = DatabaseManager.getInstance().finders.get(entity.getClass());
            if (finder == null) {
                throw new IllegalArgumentException("Finder not defined for " + entity.getClass());
            }

            long t1 = System.nanoTime();
            ExpansionIndex index = AppHelpers.queryByExample(entity);
            finder.prepareNanos = finder.prepareNanos + (System.nanoTime() - t1);
            t1 = System.nanoTime();
            cursor = new QueryBuilder(finder.helper, index, null, null, null, where, null, order).execute();
            finder.queryNanos = finder.queryNanos + (System.nanoTime() - t1);
        }
        return cursor;
    }

    public final Filter obtainFilter() {
        // Created once and reused for all later getFilter calls.
        if (filter == null) {
            filter = new FilterWorker(this, 1);
        }
        return filter;
    }

    public final void refreshCursor() {
        // Uses the adapter's current sort map and filter text, so both must be set before calling.
        Cursor cursor = calcCursor(entity, selectedOrder, filterConstraint);
        swapCursor(cursor);
    }

    public Filter getFilter() {
        return obtainFilter();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The same layout is used for every viewType.
        View view = inflater.inflate(R.layout.listconversation_item_layout, parent, false);
        return new EntityViewHolder(this, inflater, view);
    }

    /** Reads the row into a new entity, keeps it for the click and shows its listed columns. */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Adapter positions map one-to-one onto cursor rows. The entity class needs an accessible
        // no-argument constructor.
        cursor.moveToPosition(position);
        Entity row;
        try {
            row = entity.getClass().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        AppHelpers.fillFromCursor(row, cursor);
        ((EntityViewHolder) holder).selectedEntity = row;
        AppHelpers.setupHeader(context, null, holder.itemView, row, false, this);
    }



}
