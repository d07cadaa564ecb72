/*
 * Describes the virtual table MTB as an Entity with id, link, marks and priority columns. It also
 * builds search queries that find rows whose link column matches a position's text form.
 * buildSearchQuery creates a fresh table instance just to name the entity and the column in the
 * query.
 */
package app.quran.position;

import android.os.Parcelable;

import app.ui.entity.Column;
import app.ui.entity.ColumnOptions;
import app.ui.entity.Entity;
import app.ui.SearchQuery;

public final class MarkTable extends Entity {

    public static final Parcelable.Creator CREATOR = new ParcelCreator(25);

    public final Column idColumn;
    public final Column linkColumn;
    public final Column marksColumn;

    public MarkTable() {
        {
            Column col = idColumn = Column.createIdColumn("MTB_ID");
            ColumnOptions opts = new ColumnOptions();
            opts.primaryKey = true;
            col.attributes = opts;

            addColumn(col);
        }
        {
            Column col = linkColumn = Column.createColumn(String.class, "MTB_LINK", false,
                    29);
            ColumnOptions opts = new ColumnOptions();
            opts.notNull = true;
            col.attributes = opts;

            addColumn(col);
        }
        {
            Column col = marksColumn = Column.createColumn(String.class, "MTB_MARKS", false, 30);
            ColumnOptions opts = new ColumnOptions();
            opts.notNull = false;
            col.attributes = opts;

            addColumn(col);
        }
        {
            // The priority column is registered with the entity, but unlike the other three it is
            // not kept in a field.
            Column col = Column.createColumn(Integer.class, "MTB_PRIORITY", false, 60);
            ColumnOptions opts = new ColumnOptions();
            opts.notNull = false;
            col.attributes = opts;

            addColumn(col);
        }
    }

    /** @return a table query matching the given position */
    public static SearchQuery buildSearchQuery(Position position) {
        MarkTable table = new MarkTable();

        SearchQuery result = new SearchQuery();
        result.entity = table;
        // MATCH is the SQLite full-text operator. For a position whose text is T, the selection
        // reads MTB_LINK MATCH 'TP', with "P" appended directly after the text.
        result.selection = table.linkColumn.columnName +" MATCH '"+ position.toText() +"P'";

        return result;
    }

    @Override
    public String getTableName() {
        return "MTB";
    }

    @Override
    public String getTableType() {
        return "VIRTUAL";
    }
}
