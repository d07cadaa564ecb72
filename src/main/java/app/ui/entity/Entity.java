/*
 * Base of the entity layer. Columns are kept in a TreeMap by sortOrder and relations in a separate
 * list; addColumn and addRelation link each one back to this entity. getColumns walks only the
 * stored columns, getProperties adds the relations, and the parcel code writes and reads the
 * columns in the same key order.
 */
package app.ui.entity;

import android.os.Parcel;
import android.os.Parcelable;

import property.PropertyIterator;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Base of every stored object: its columns keyed by sort order, the id column and the relations
 * to other entities. Used as an example in queries: the columns holding a value filter the rows.
 */
public abstract class Entity implements Parcelable {

    /**
     * The last added column marked isId, or null before one is added.
     */
    public Column idColumn;
    /**
     * Keyed by sortOrder, so two columns with the same sort order keep only the later one.
     */
    public final TreeMap<Integer, Column> columns = new TreeMap<Integer, Column>();
    public final ArrayList<Column> relations = new ArrayList<Column>();

    public void addColumn(Column column) {
        // The back link must be set before the column is used through this entity.
        column.table = this;
        columns.put(column.sortOrder, column);
        if (column.isId) {
            idColumn = column;
        }
    }

    public void addRelation(RelationProperty relation) {
        relation.table = this;
        // A relation is named after the target entity's table.
        relation.setColumnName(relation.targetColumn.table.getTableName());
        relations.add(relation);
    }

    /** The stored columns in sort order. */
    public PropertyIterator getColumns() {
        return new PropertyIterator(columns.values().iterator());
    }

    /** The stored columns, then the relations. */
    public PropertyIterator getProperties() {
        ArrayList<Column> all = new ArrayList<Column>(columns.values());
        all.addAll(relations);
        return new PropertyIterator(all.iterator());
    }

    public abstract String getTableName();

    /** null for a plain table, "VIRTUAL" for a full text table. */
    public String getTableType() {
        return null;
    }

    public String getName() {
        return getTableName();
    }

    public void readFromParcel(Parcel in) {
        for (Column column : columns.values()) {
            // Values are read in sort order, so the receiving entity must hold the same columns as
            // the writer; relations are not parcelled.
            column.setValue(in.readValue(getClass().getClassLoader()));
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        for (Column column : columns.values()) {
            out.writeValue(column.value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Only columns holding a value are listed, so table note with id 3 and an empty title
        // gives "note[id=3 ]".
        StringBuilder sb = new StringBuilder(getTableName()).append('[');
        for (Column column : columns.values()) {
            if (column.value != null) {
                sb.append(column.columnName).append('=').append(column.value).append(' ');
            }
        }
        return sb.append(']').toString();
    }
}
