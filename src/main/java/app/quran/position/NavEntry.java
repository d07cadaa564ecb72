/*
 * Defines a persisted navigation entry for the NAV_ENTRIES table as a set of typed columns: id,
 * context id, name, description, color, icon and display order. Each constructor builds every
 * column, gives it its own ColumnOptions, registers it through addColumn and ties the entry to
 * NavEntryLink rows by its ENTRY_ID column. Entries sort by their order value, with hash codes
 * breaking ties. ParcelCreator type 27 rebuilds a parcelled entry through the no-argument
 * constructor and then fills it from the parcel.
 */
package app.quran.position;

import android.os.Parcelable;
import android.support.v4.media.AppHelpers;

import app.ui.entity.ColumnOptions;
import app.ui.entity.Column;
import app.ui.entity.Entity;
import app.ui.entity.RelationProperty;
import app.ui.entity.ValueDecoder;
import app.ui.entity.ValueEncoder;

import java.util.TreeSet;

public final class NavEntry extends Entity implements Comparable {
    /**
     * Type code 27 makes ParcelCreator create NavEntry arrays and build an empty NavEntry that
     * readFromParcel then fills.
     */
    public static final Parcelable.Creator CREATOR = new ParcelCreator(27);
    public final Column entryId;
    public final Column contextId;
    public final Column entryName;
    public final Column entryIcon;
    public final Column entryOrder;
    /**
     * Marked transient, so Java serialization leaves it out; each constructor starts it as a new
     * empty TreeSet.
     */
    public final transient TreeSet sortedSet;
    /**
     * Builds an entry whose columns all start empty; ParcelCreator uses this form before reading
     * values from a parcel.
     */
    public NavEntry() {
        int[] icons;
        // The id column is both registered and kept in entryId, so callers and the relation built
        // below can reach the same column object.
        Column idColumn = Column.createIdColumn("ENTRY_ID");
        ColumnOptions idOptions = new ColumnOptions();
        idOptions.primaryKey = true;
        idColumn.attributes = idOptions;
        this.addColumn(idColumn);
        this.entryId = idColumn;
        // CONTEXT_ID is flagged as a primary key as well, so two columns of this entity, ENTRY_ID
        // and CONTEXT_ID, carry the primaryKey option.
        Column contextColumn = Column.createColumn(Long.class, "CONTEXT_ID", true, 11);
        ColumnOptions contextOptions = new ColumnOptions();
        contextOptions.primaryKey = true;
        contextColumn.attributes = contextOptions;
        this.addColumn(contextColumn);
        this.contextId = contextColumn;
        // Name and description are the only columns here flagged searchable; both are also flagged
        // visible.
        Column nameColumn = Column.createColumn(String.class, "ENTRY_NAME", true, 20);
        ColumnOptions nameOptions = new ColumnOptions();
        nameOptions.searchable = true;
        nameOptions.visible = true;
        nameColumn.attributes = nameOptions;
        this.addColumn(nameColumn);
        this.entryName = nameColumn;
        // The description column is registered but kept in no field, so after construction only
        // code that walks the entity's columns reaches it; the four-argument constructor sets it
        // through this local reference.
        Column descriptionColumn = Column.createColumn(String.class, "ENTRY_DESCRIPTION", false, 21);
        ColumnOptions descriptionOptions = new ColumnOptions();
        descriptionOptions.searchable = true;
        descriptionOptions.visible = true;
        descriptionColumn.attributes = descriptionOptions;
        this.addColumn(descriptionColumn);
        // Color values pass through the ValueEncoder and ValueDecoder classes named in the
        // options; like the description, this column has no field of its own.
        Column colorColumn = Column.createColumn(Integer.class, "ENTRY_COLOR", false, 30);
        ColumnOptions colorOptions = new ColumnOptions();
        colorOptions.visible = true;
        colorOptions.valueEncoder = ValueEncoder.class;
        colorOptions.valueDecoder = ValueDecoder.class;
        colorColumn.attributes = colorOptions;
        this.addColumn(colorColumn);
        Column iconColumn = Column.createColumn(Integer.class, "ENTRY_ICON", false, 40);
        // Each column gets a fresh ColumnOptions instance, so changing one column's flags never
        // touches another's.
        ColumnOptions iconOptions = new ColumnOptions();
        // drawable resources offered as entry icons
        icons = new int[]{AppHelpers.contextIcon(Integer.valueOf(0x7F020066)), AppHelpers.contextIcon(Integer.valueOf(0x7F02006B)), AppHelpers.contextIcon(Integer.valueOf(0x7F02006C)), AppHelpers.contextIcon(Integer.valueOf(0x7F02006D)), AppHelpers.contextIcon(Integer.valueOf(0x7F02006E)), AppHelpers.contextIcon(Integer.valueOf(0x7F02006F)), AppHelpers.contextIcon(Integer.valueOf(0x7F020070)), AppHelpers.contextIcon(Integer.valueOf(0x7F020071)), AppHelpers.contextIcon(Integer.valueOf(0x7F020072)), AppHelpers.contextIcon(Integer.valueOf(0x7F020067)), AppHelpers.contextIcon(Integer.valueOf(0x7F020068)), AppHelpers.contextIcon(Integer.valueOf(0x7F020069)), AppHelpers.contextIcon(Integer.valueOf(0x7F02006A))};
        // choices lists the same thirteen ids, in the same order, as the icons array stored in
        // resourceIds, so choices[i] and resourceIds[i] describe one icon; reorder or extend both
        // arrays together.
        iconOptions.choices = new Integer[]{Integer.valueOf(0x7F020066), Integer.valueOf(0x7F02006B), Integer.valueOf(0x7F02006C), Integer.valueOf(0x7F02006D), Integer.valueOf(0x7F02006E), Integer.valueOf(0x7F02006F), Integer.valueOf(0x7F020070), Integer.valueOf(0x7F020071), Integer.valueOf(0x7F020072), Integer.valueOf(0x7F020067), Integer.valueOf(0x7F020068), Integer.valueOf(0x7F020069), Integer.valueOf(0x7F02006A)};
        iconOptions.choiceCount = 2;
        iconOptions.resourceIds = icons;
        iconColumn.attributes = iconOptions;
        this.addColumn(iconColumn);
        this.entryIcon = iconColumn;
        // ENTRY_ORDER gets no options at all; compareTo reads its value and treats null as 0.
        Column orderColumn = Column.createColumn(Integer.class, "ENTRY_ORDER", false, 50);
        this.addColumn(orderColumn);
        this.entryOrder = orderColumn;
        // an entry's links refer to it through their ENTRY_ID column
        this.addRelation(new RelationProperty(this.entryId, new NavEntryLink().entryId));
        this.sortedSet = new TreeSet();
    }

    /**
     * Builds the same columns and relation as the no-argument constructor, then fills id, context,
     * name and description; color, icon and order stay unset, so such an entry sorts as order 0.
     */
    public NavEntry(Long id, Long context, String name, String description) {
        int[] icons;
        Column idColumn = Column.createIdColumn("ENTRY_ID");
        ColumnOptions idOptions = new ColumnOptions();
        idOptions.primaryKey = true;
        idColumn.attributes = idOptions;
        this.addColumn(idColumn);
        this.entryId = idColumn;
        Column contextColumn = Column.createColumn(Long.class, "CONTEXT_ID", true, 11);
        ColumnOptions contextOptions = new ColumnOptions();
        contextOptions.primaryKey = true;
        contextColumn.attributes = contextOptions;
        this.addColumn(contextColumn);
        this.contextId = contextColumn;
        Column nameColumn = Column.createColumn(String.class, "ENTRY_NAME", true, 20);
        ColumnOptions nameOptions = new ColumnOptions();
        nameOptions.searchable = true;
        nameOptions.visible = true;
        nameColumn.attributes = nameOptions;
        this.addColumn(nameColumn);
        this.entryName = nameColumn;
        Column descriptionColumn = Column.createColumn(String.class, "ENTRY_DESCRIPTION", false, 21);
        ColumnOptions descriptionOptions = new ColumnOptions();
        descriptionOptions.searchable = true;
        descriptionOptions.visible = true;
        descriptionColumn.attributes = descriptionOptions;
        this.addColumn(descriptionColumn);
        Column colorColumn = Column.createColumn(Integer.class, "ENTRY_COLOR", false, 30);
        ColumnOptions colorOptions = new ColumnOptions();
        colorOptions.visible = true;
        colorOptions.valueEncoder = ValueEncoder.class;
        colorOptions.valueDecoder = ValueDecoder.class;
        colorColumn.attributes = colorOptions;
        this.addColumn(colorColumn);
        Column iconColumn = Column.createColumn(Integer.class, "ENTRY_ICON", false, 40);
        ColumnOptions iconOptions = new ColumnOptions();
        // drawable resources offered as entry icons
        icons = new int[]{AppHelpers.contextIcon(Integer.valueOf(0x7F020066)), AppHelpers.contextIcon(Integer.valueOf(0x7F02006B)), AppHelpers.contextIcon(Integer.valueOf(0x7F02006C)), AppHelpers.contextIcon(Integer.valueOf(0x7F02006D)), AppHelpers.contextIcon(Integer.valueOf(0x7F02006E)), AppHelpers.contextIcon(Integer.valueOf(0x7F02006F)), AppHelpers.contextIcon(Integer.valueOf(0x7F020070)), AppHelpers.contextIcon(Integer.valueOf(0x7F020071)), AppHelpers.contextIcon(Integer.valueOf(0x7F020072)), AppHelpers.contextIcon(Integer.valueOf(0x7F020067)), AppHelpers.contextIcon(Integer.valueOf(0x7F020068)), AppHelpers.contextIcon(Integer.valueOf(0x7F020069)), AppHelpers.contextIcon(Integer.valueOf(0x7F02006A))};
        iconOptions.choices = new Integer[]{Integer.valueOf(0x7F020066), Integer.valueOf(0x7F02006B), Integer.valueOf(0x7F02006C), Integer.valueOf(0x7F02006D), Integer.valueOf(0x7F02006E), Integer.valueOf(0x7F02006F), Integer.valueOf(0x7F020070), Integer.valueOf(0x7F020071), Integer.valueOf(0x7F020072), Integer.valueOf(0x7F020067), Integer.valueOf(0x7F020068), Integer.valueOf(0x7F020069), Integer.valueOf(0x7F02006A)};
        iconOptions.choiceCount = 2;
        iconOptions.resourceIds = icons;
        iconColumn.attributes = iconOptions;
        this.addColumn(iconColumn);
        this.entryIcon = iconColumn;
        Column orderColumn = Column.createColumn(Integer.class, "ENTRY_ORDER", false, 50);
        this.addColumn(orderColumn);
        this.entryOrder = orderColumn;
        // an entry's links refer to it through their ENTRY_ID column
        this.addRelation(new RelationProperty(this.entryId, new NavEntryLink().entryId));
        this.sortedSet = new TreeSet();
        // The values are set only after every column exists, because setValue works on the column
        // objects created above.
        this.entryId.setValue(id);
        this.contextId.setValue(context);
        this.entryName.setValue(name);
        descriptionColumn.setValue(description);
    }

    @Override
    public final int compareTo(Object other) {
        NavEntry another = (NavEntry) other;
        int result;
        if(another == null) {
            result = 1;
        }
        else {
            Integer ownOrder = (Integer)this.entryOrder.value;
            if(ownOrder == null) {
                ownOrder = Integer.valueOf(0);
            }

            Integer otherOrder = (Integer)another.entryOrder.value;
            if(otherOrder == null) {
                otherOrder = Integer.valueOf(0);
            }

            result = ownOrder.intValue() - otherOrder.intValue();
            // equal order: fall back to the hash codes
            if(result == 0) {
                result = this.hashCode() - another.hashCode();
            }
        }

        return result;
    }

    @Override
    public final String getTableName() {
        return "NAV_ENTRIES";
    }
}
