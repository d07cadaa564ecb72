/*
 * Describes a row in TAGGED that pairs a tag, held as a String, with a Position link stored as
 * VARCHAR. The no-argument constructor leaves both empty and is the one ParcelCreator uses;
 * Tagged(Position) builds the same columns and sets the link.
 */
package app.quran.position;

import android.os.Parcelable;

import app.ui.entity.Column;
import app.ui.entity.ColumnOptions;
import app.ui.entity.Entity;

public final class Tagged extends Entity {
    public static final Parcelable.Creator CREATOR;
    public final Column tag;
    static {
        // Type code 1 has no case of its own in ParcelCreator; its default branches build Tagged
        // objects and arrays.
        CREATOR = new ParcelCreator(1);
    }
    public Tagged() {
        // The id and link columns are registered but kept in no field, so tag is the only column
        // reachable by name from outside.
        Column idColumn = Column.createIdColumn("TAGGED_ID");
        ColumnOptions idOptions = new ColumnOptions();
        idOptions.primaryKey = true;
        idColumn.attributes = idOptions;
        this.addColumn(idColumn);
        Column tagColumn = Column.createColumn(String.class, "TAGGED_TAG", true, 20);
        ColumnOptions tagOptions = new ColumnOptions();
        tagOptions.visible = true;
        tagColumn.attributes = tagOptions;
        this.addColumn(tagColumn);
        this.tag = tagColumn;
        Column linkColumn = Column.createColumn(Position.class, "TAGGED_LINK", true, 30);
        linkColumn.sqlType = "VARCHAR";
        ColumnOptions linkOptions = new ColumnOptions();
        linkOptions.visible = true;
        linkColumn.attributes = linkOptions;
        this.addColumn(linkColumn);
    }
    @Override
    public final String getTableName() {
        return "TAGGED";
    }

    /**
     * Builds the same three columns as Tagged() in the same order, then stores link; the tag
     * column stays empty.
     */
    public Tagged(Position link) {
        Column idColumn = Column.createIdColumn("TAGGED_ID");
        ColumnOptions idOptions = new ColumnOptions();
        idOptions.primaryKey = true;
        idColumn.attributes = idOptions;
        this.addColumn(idColumn);
        Column tagColumn = Column.createColumn(String.class, "TAGGED_TAG", true, 20);
        ColumnOptions tagOptions = new ColumnOptions();
        tagOptions.visible = true;
        tagColumn.attributes = tagOptions;
        this.addColumn(tagColumn);
        this.tag = tagColumn;
        Column linkColumn = Column.createColumn(Position.class, "TAGGED_LINK", true, 30);
        linkColumn.sqlType = "VARCHAR";
        ColumnOptions linkOptions = new ColumnOptions();
        linkOptions.visible = true;
        linkColumn.attributes = linkOptions;
        this.addColumn(linkColumn);
        // The link is set through the local reference, since no field holds that column.
        linkColumn.setValue(link);
    }
}
