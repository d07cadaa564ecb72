/*
 * Runs a delete off the UI thread: the index's non-null values become the WHERE clause, and the
 * number of removed rows is the task's result.
 */
package query;

import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import app.net.ExpansionIndex;

import java.util.ArrayList;

/** Deletes the rows whose columns equal the values of the index's row; returns the count. */
public final class DeleteQuery extends AsyncTask<Object, Void, Integer> {
    public final SQLiteOpenHelper helper;
    public final ExpansionIndex index;

    public DeleteQuery(SQLiteOpenHelper helper, ExpansionIndex index) {
        this.helper = helper;
        this.index = index;
    }

    @Override
    protected Integer doInBackground(Object... params) {
        ArrayList<String> args = new ArrayList<String>();
        // When the row has no non-null value, where is null and SQLite deletes every row of the
        // table.
        String where = QueryBuilder.where(index, args);
        return helper.getWritableDatabase().delete(index.tableName(), where, args.toArray(new String[0]));
    }
}
