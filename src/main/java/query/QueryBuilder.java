/*
 * Builds parameterised SQL from an ExpansionIndex: where turns the index's row into equality tests
 * with their arguments, which DeleteQuery also uses, and execute adds the caller's selection,
 * grouping, ordering and paging before running a read query whose cursor the caller receives.
 */
package query;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import app.net.ExpansionIndex;

import java.util.ArrayList;
import java.util.Map;

/**
 * SELECT columns FROM the index's table WHERE each value of the index's row equals its column
 * (as parameters), AND the extra selection, with GROUP BY, ORDER BY, LIMIT and OFFSET.
 */
public final class QueryBuilder {
    public final SQLiteOpenHelper helper;
    public final ExpansionIndex index;
    public final Integer limit;
    public final Object offset;
    public final String[] columns;
    public final String selection;
    public final String groupBy;
    public final String orderBy;

    public QueryBuilder(SQLiteOpenHelper helper, ExpansionIndex index, Integer limit, Object offset,
                        String[] columns, String selection, String groupBy, String orderBy) {
        this.helper = helper;
        this.index = index;
        this.limit = limit;
        this.offset = offset;
        this.columns = columns;
        this.selection = selection;
        this.groupBy = groupBy;
        this.orderBy = orderBy;
    }

    /** The WHERE clause made of the row's values, one "column = ?" each; null when empty. */
    public static String where(ExpansionIndex index, ArrayList<String> args) {
        StringBuilder where = new StringBuilder();
        // Iteration follows the ContentValues' own order, so the clause order is not fixed; each ?
        // lines up with the argument added in the same pass.
        for (Map.Entry<String, Object> value : ((ContentValues) index.values).valueSet()) {
            if (value.getValue() == null) {
                continue;
            }
            if (where.length() > 0) {
                where.append(" AND ");
            }
            Object v = value.getValue();
            where.append(value.getKey()).append(" = ?");
            // Booleans are bound as 1 or 0, as SQLite stores them; e.g. {name=a, flag=true,
            // x=null} gives "name = ? AND flag = ?" with args [a, 1].
            args.add(v instanceof Boolean ? (((Boolean) v) ? "1" : "0") : v.toString());
        }
        return where.length() == 0 ? null : where.toString();
    }

    public Cursor execute() {
        ArrayList<String> args = new ArrayList<String>();
        String where = where(index, args);
        // The selection is bracketed so an OR inside it cannot escape the AND; it is plain SQL,
        // since args only hold the row's values.
        if (selection != null) {
            where = where == null ? selection : where + " AND (" + selection + ")";
        }
        String limits = null;
        if (limit != null) {
            // Offset 20 and limit 10 give "20,10", skipping twenty rows; an offset without a limit
            // is dropped.
            limits = offset == null ? "" + limit : offset + "," + limit;
        }
        return helper.getReadableDatabase().query(index.tableName(), columns, where,
                args.toArray(new String[0]), groupBy, null, orderBy, limits);
    }
}
