/*
 * A descriptor builds the SQL for one table. The caller sets table to a TextItem and declares
 * columns with addColumn. createStatements then yields the CREATE TABLE statement followed by its
 * indexes. Only kind 7 gets a ContentValues in values, and put depends on that. The entries field
 * is used by other kinds instead.
 */
package app.net;

import android.content.ContentValues;

import app.reader.TextItem;
import app.schema.Column;

import java.util.ArrayList;

/**
 * Kind 7: a table descriptor with one row. table is a TextItem (text = table name, label =
 * "VIRTUAL" for a full text table, else null), columns are declared with addColumn and the row
 * values are kept in values (a ContentValues).
 */
public class ExpansionIndex {
    public final int kind;
    public Object table;
    public Object values;
    public final ArrayList<Column> columns = new ArrayList<Column>();
    /** Kind 8, the main expansion zip (AppHelpers.openExpansionFile): a HashMap of entry path to app.archive.AssetEntry. */
    public Object entries;

    public ExpansionIndex(int kind) {
        this.kind = kind;
        // values stays null for any other kind, so put fails unless values is assigned elsewhere.
        if (kind == 7) {
            values = new ContentValues();
        }
    }

    public final Column addColumn(String name) {
        Column column = new Column(name);
        columns.add(column);
        return column;
    }

    /** Stores one value of the row; a type ContentValues does not know is stored as its text. */
    public final void put(String name, Object value) {
        // Each type ContentValues has an overload for goes through that overload, so SQLite
        // receives the matching storage class.
        ContentValues row = (ContentValues) values;
        if (value == null) {
            row.putNull(name);
        } else if (value instanceof String) {
            row.put(name, (String) value);
        } else if (value instanceof Long) {
            row.put(name, (Long) value);
        } else if (value instanceof Integer) {
            row.put(name, (Integer) value);
        } else if (value instanceof Boolean) {
            row.put(name, (Boolean) value);
        } else if (value instanceof Double) {
            row.put(name, (Double) value);
        } else if (value instanceof Float) {
            row.put(name, (Float) value);
        } else if (value instanceof byte[]) {
            row.put(name, (byte[]) value);
        } else {
            // Any other type, such as Short or a list, is stored as its toString text; a Short 5
            // becomes "5".
            row.put(name, value.toString());
        }
    }

    public final String tableName() {
        return ((TextItem) table).text;
    }

    public final boolean isVirtual() {
        // Written with the literal first, so a null label simply means an ordinary table.
        return "VIRTUAL".equals(((TextItem) table).label);
    }

    /** CREATE TABLE, or CREATE VIRTUAL TABLE ... USING fts3 for a full text table. */
    public final String createStatement() {
        StringBuilder sql = new StringBuilder();
        if (isVirtual()) {
            // fts3 columns take only names, so sqlType and primaryKey are dropped: columns a and b
            // give CREATE VIRTUAL TABLE t USING fts3(a, b).
            sql.append("CREATE VIRTUAL TABLE ").append(tableName()).append(" USING fts3(");
            for (int i = 0; i < columns.size(); i++) {
                sql.append(i == 0 ? "" : ", ").append(columns.get(i).name);
            }
            return sql.append(')').toString();
        }
        sql.append("CREATE TABLE ").append(tableName()).append(" (");
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            // A column without a type is declared VARCHAR; for example, a (INTEGER, primary key)
            // and b give CREATE TABLE t (a INTEGER PRIMARY KEY, b VARCHAR).
            sql.append(i == 0 ? "" : ", ").append(column.name).append(' ')
                    .append(column.sqlType == null ? "VARCHAR" : column.sqlType);
            if (column.primaryKey) {
                sql.append(" PRIMARY KEY");
            }
        }
        return sql.append(')').toString();
    }

    /** The table, then one index for each indexed column (none on a full text table). */
    public final String[] createStatements() {
        ArrayList<String> statements = new ArrayList<String>();
        statements.add(createStatement());
        // SQLite cannot index a virtual table, so indexed flags are skipped for full text tables.
        if (!isVirtual()) {
            for (Column column : columns) {
                if (column.indexed) {
                    // Index names follow table_column_idx; for example, column sura of table
                    // verses gives verses_sura_idx.
                    statements.add("CREATE INDEX " + tableName() + "_" + column.name + "_idx ON "
                            + tableName() + " (" + column.name + ")");
                }
            }
        }
        // The table statement is always first, so the statements can be run in array order.
        return statements.toArray(new String[0]);
    }
}
