/*
 * Describes a row in NAV_ENTRY_LINKS that ties one stored Position to a NavEntry through its
 * ENTRY_ID column, the column NavEntry's relation points at. ParcelCreator type 28 rebuilds it
 * empty and fills it from a parcel.
 */
package app.quran.position;

import android.os.Parcelable;

import app.reader.LinkEditorView;
import app.ui.entity.Column;
import app.ui.entity.ColumnOptions;
import app.ui.entity.Entity;

public final class NavEntryLink extends Entity {

    public static final Parcelable.Creator CREATOR;
    public final Column link;
    public final Column entryId;

    public NavEntryLink() {
        Column idColumn = Column.createIdColumn("ENTRYLINK_ID");
        ColumnOptions idOptions = new ColumnOptions();
        idOptions.primaryKey = true;
        idColumn.attributes = idOptions;
        this.addColumn(idColumn);
        // ENTRY_ID carries the parent entry's id; like the row id it is flagged as a primary key.
        Column entryColumn = Column.createColumn(Long.class, "ENTRY_ID", true, 11);
        ColumnOptions entryOptions = new ColumnOptions();
        entryOptions.primaryKey = true;
        entryColumn.attributes = entryOptions;
        this.addColumn(entryColumn);
        this.entryId = entryColumn;
        // The link holds a Position kept in a VARCHAR column, with LinkEditorView named as its
        // value encoder.
        Column linkColumn = Column.createColumn(Position.class, "ENTRYLINK_LINK", false, 20);
        linkColumn.sqlType = "VARCHAR";
        ColumnOptions linkOptions = new ColumnOptions();
        linkOptions.searchable = true;
        linkOptions.visible = true;
        linkOptions.valueEncoder = LinkEditorView.class;
        linkColumn.attributes = linkOptions;
        this.addColumn(linkColumn);
        this.link = linkColumn;
    }

    @Override
    public final String getTableName() {
        return "NAV_ENTRY_LINKS";
    }

    static {
        CREATOR = new ParcelCreator(28);
    }
}
