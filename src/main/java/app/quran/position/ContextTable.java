/*
 * Describes the NAV_CONTEXTS table as an Entity. The constructor builds six columns in sequence
 * (id, name, color, icon, order and mode), attaches each one's options and registers it through
 * addColumn. Each column is also held in a final field, so callers can read and set values
 * directly. compareTo sorts rows by the order column's value, treating a null value as 0.
 */
package app.quran.position;

import android.os.Parcelable;
import android.support.v4.media.AppHelpers;

import app.ui.entity.Column;
import app.ui.entity.ColumnOptions;
import app.ui.entity.Entity;
import app.ui.entity.ValueDecoder;
import app.ui.entity.ValueEncoder;
import app.review.DivisionMode;

public final class ContextTable extends Entity implements Comparable {

    public static final Parcelable.Creator CREATOR = new ParcelCreator(26);

    public final Column idColumn;
    public final Column nameColumn;
    public final Column colorColumn;
    public final Column iconColumn;
    public final Column orderColumn;
    public final Column modeColumn;

    public ContextTable() {
        {
            // The id column is the primary key. Every later block follows the same pattern: create
            // the column, attach its options, then add it.
            Column col = idColumn = Column.createIdColumn("CONTEXT_ID");
            ColumnOptions opts = new ColumnOptions();
            opts.primaryKey = true;
            col.attributes = opts;

            addColumn(col);
        }
        {
            Column col = nameColumn = Column.createColumn(String.class, "CONTEXT_NAME", true, 20);
            ColumnOptions opts = new ColumnOptions();
            opts.indexed = true;
            opts.notNull = true;
            col.attributes = opts;

            addColumn(col);
        }
        {
            // The color column must be non-null and names ValueEncoder and ValueDecoder as the
            // classes applied to its values.
            Column col = colorColumn = Column.createColumn(Integer.class, "CONTEXT_COLOR", false, 30);
            ColumnOptions opts = new ColumnOptions();
            opts.notNull = true;
            opts.valueEncoder = ValueEncoder.class;
            opts.valueDecoder = ValueDecoder.class;
            col.attributes = opts;

            addColumn(col);
        }
        {
            Column col = iconColumn = Column.createColumn(Integer.class, "CONTEXT_ICON", false, 40);
            ColumnOptions opts = new ColumnOptions();

            // drawable resources that can be picked as icon
            Integer[] icons = new Integer[] { 2130837606, 2130837611, 2130837612, 2130837613, 2130837614,
                    2130837615, 2130837616, 2130837617, 2130837618, 2130837607, 2130837608, 2130837609,
                    2130837610 };
            // iconIds runs parallel to icons: entry i is derived from icons[i]. choices and
            // resourceIds are set from these two arrays, so edits must keep both the same
            // length and order.
            int[] iconIds = new int[icons.length];
            for (int index = 0; index < icons.length; index++)
                iconIds[index] = AppHelpers.contextIcon(icons[index]);

            // The raw icon values become the column's choices, and their mapped counterparts
            // become resourceIds, index for index.
            opts.choices = icons;
            opts.choiceCount = 2;
            opts.resourceIds = iconIds;
            col.attributes = opts;

            addColumn(col);
        }
        {
            Column col = orderColumn = Column.createColumn(Integer.class, "CONTEXT_ORDER", false, 50);
            addColumn(col);
        }
        {
            // The mode column holds DivisionMode values and is indexed, so rows can be selected by
            // mode.
            Column col = modeColumn = Column.createColumn(DivisionMode.class, "CONTEXT_MODE", true, 60);
            ColumnOptions opts = new ColumnOptions();
            opts.indexed = true;
            col.attributes = opts;

            addColumn(col);
        }
    }

    @Override
    public String getTableName() {
        return "NAV_CONTEXTS";
    }

    @Override
    public int compareTo(Object o) {
        ContextTable that = (ContextTable) o;
        // A cast lets null through, so the null check after it still works: a null argument sorts
        // this row after it.
        if (that == null) return 1;

        Integer thisOrder = this.orderColumn.value == null ? 0 : (Integer) this.orderColumn.value;
        Integer thatOrder = that.orderColumn.value == null ? 0 : (Integer) that.orderColumn.value;

        // Orders 3 and 1 give 2, so the row with order 3 sorts later. Equal orders fall back to
        // the hash-code difference.
        int result = thisOrder - thatOrder;
        if (result == 0)
            result = this.hashCode() - o.hashCode();

        return result;
    }
}
