/*
 * Describes a note row in the NOTES table: title, page number, a Position link, a Rect on screen,
 * background and text colors, contents, a visibility value and a date string. All three
 * constructors build the same columns in the same order, give each its own ColumnOptions, register
 * it with addColumn and keep it in a public field. The Position and page constructors then set one
 * starting value each. ParcelCreator type 29 rebuilds a parcelled note through the no-argument
 * constructor and readFromParcel.
 */
package app.quran.position;

import android.graphics.Rect;
import android.os.Parcelable;

import app.ui.entity.Column;
import app.ui.entity.ColumnOptions;
import app.ui.entity.Entity;
import app.ui.entity.ValueDecoder;
import app.ui.entity.ValueEncoder;

public final class Note extends Entity {
    public static final Integer NO_VALUE;
    public static final Parcelable.Creator CREATOR;
    public final Column noteId;
    public final Column title;
    /**
     * page holds an Integer page number; Note(int) fills it.
     */
    public final Column page;
    /**
     * link holds a Position; Note(Position) fills it.
     */
    public final Column link;
    /**
     * position is a Rect, separate from the Position in link; both are stored in VARCHAR columns.
     */
    public final Column position;
    /**
     * Both color columns pass their values through ValueEncoder and ValueDecoder and, unlike the
     * other value columns, are not flagged visible.
     */
    public final Column backgroundColor;
    public final Column textColor;
    public final Column contents;
    public final Column visibility;
    /**
     * The date is kept as a String; this class does no date parsing or formatting.
     */
    public final Column date;
    static {
        NO_VALUE = -50;
        // Type code 29 routes ParcelCreator's newArray and createFromParcel to Note.
        CREATOR = new ParcelCreator(29);
    }
    /**
     * Builds a note with every column empty; ParcelCreator fills such a note from a parcel, so a
     * note made by either other constructor comes back through this column setup.
     */
    public Note() {
        Column idColumn = Column.createIdColumn("NOTE_ID");
        ColumnOptions idOptions = new ColumnOptions();
        idOptions.primaryKey = true;
        idColumn.attributes = idOptions;
        this.addColumn(idColumn);
        this.noteId = idColumn;
        // Columns are built in this order: id, title, page, link, position, background color, text
        // color, contents, visibility, date; the other two constructors repeat the same sequence,
        // so edit all three together when adding or changing a column.
        Column titleColumn = Column.createColumn(String.class, "NOTE_TITLE", true, 20);
        ColumnOptions titleOptions = new ColumnOptions();
        titleOptions.visible = true;
        titleColumn.attributes = titleOptions;
        this.addColumn(titleColumn);
        this.title = titleColumn;
        Column pageColumn = Column.createColumn(Integer.class, "NOTE_PAGE", true, 25);
        ColumnOptions pageOptions = new ColumnOptions();
        pageOptions.visible = true;
        pageColumn.attributes = pageOptions;
        this.addColumn(pageColumn);
        this.page = pageColumn;
        // The link column's Java type is Position while its sqlType is VARCHAR, so the stored form
        // of a link is text.
        Column linkColumn = Column.createColumn(Position.class, "NOTE_LINK", true, 29);
        linkColumn.sqlType = "VARCHAR";
        ColumnOptions linkOptions = new ColumnOptions();
        linkOptions.visible = true;
        linkColumn.attributes = linkOptions;
        this.addColumn(linkColumn);
        this.link = linkColumn;
        // A Rect value is likewise stored in a VARCHAR column.
        Column positionColumn = Column.createColumn(Rect.class, "NOTE_POSITION", false, 30);
        positionColumn.sqlType = "VARCHAR";
        ColumnOptions positionOptions = new ColumnOptions();
        positionOptions.visible = true;
        positionColumn.attributes = positionOptions;
        this.addColumn(positionColumn);
        this.position = positionColumn;
        // The two color columns get separate options objects even though their settings match, so
        // either can later change without affecting the other.
        Column backgroundColumn = Column.createColumn(Integer.class, "NOTE_BACKGROUNDCOLOR", false, 31);
        ColumnOptions backgroundOptions = new ColumnOptions();
        backgroundOptions.valueEncoder = ValueEncoder.class;
        backgroundOptions.valueDecoder = ValueDecoder.class;
        backgroundColumn.attributes = backgroundOptions;
        this.addColumn(backgroundColumn);
        this.backgroundColor = backgroundColumn;
        Column textColorColumn = Column.createColumn(Integer.class, "NOTE_TEXTCOLOR", false, 32);
        ColumnOptions textColorOptions = new ColumnOptions();
        textColorOptions.valueEncoder = ValueEncoder.class;
        textColorOptions.valueDecoder = ValueDecoder.class;
        textColorColumn.attributes = textColorOptions;
        this.addColumn(textColorColumn);
        this.textColor = textColorColumn;
        Column contentsColumn = Column.createColumn(String.class, "NOTE_CONTENTS", false, 40);
        ColumnOptions contentsOptions = new ColumnOptions();
        contentsOptions.visible = true;
        contentsColumn.attributes = contentsOptions;
        this.addColumn(contentsColumn);
        this.contents = contentsColumn;
        // Visibility is an Integer column, flagged visible like the title, page and contents.
        Column visibilityColumn = Column.createColumn(Integer.class, "NOTE_VISIBILITY", true, 50);
        ColumnOptions visibilityOptions = new ColumnOptions();
        visibilityOptions.visible = true;
        visibilityColumn.attributes = visibilityOptions;
        this.addColumn(visibilityColumn);
        this.visibility = visibilityColumn;
        Column dateColumn = Column.createColumn(String.class, "NOTE_DATE", false, 60);
        ColumnOptions dateOptions = new ColumnOptions();
        dateOptions.visible = true;
        dateColumn.attributes = dateOptions;
        this.addColumn(dateColumn);
        this.date = dateColumn;
    }
    @Override
    public final String getTableName() {
        return "NOTES";
    }

    /**
     * Builds the same columns as Note() and then stores pos in the link column; page, title and
     * every other column stay empty.
     */
    public Note(Position pos) {
        super();
        Column idColumn = Column.createIdColumn("NOTE_ID");
        ColumnOptions idOptions = new ColumnOptions();
        idOptions.primaryKey = true;
        idColumn.attributes = idOptions;
        this.addColumn(idColumn);
        this.noteId = idColumn;
        Column titleColumn = Column.createColumn(String.class, "NOTE_TITLE", true, 20);
        ColumnOptions titleOptions = new ColumnOptions();
        titleOptions.visible = true;
        titleColumn.attributes = titleOptions;
        this.addColumn(titleColumn);
        this.title = titleColumn;
        Column pageColumn = Column.createColumn(Integer.class, "NOTE_PAGE", true, 25);
        ColumnOptions pageOptions = new ColumnOptions();
        pageOptions.visible = true;
        pageColumn.attributes = pageOptions;
        this.addColumn(pageColumn);
        this.page = pageColumn;
        // Same Position-typed, VARCHAR-stored link column as in Note(); setValue at the end writes
        // into this object.
        Column linkColumn = Column.createColumn(Position.class, "NOTE_LINK", true, 29);
        linkColumn.sqlType = "VARCHAR";
        ColumnOptions linkOptions = new ColumnOptions();
        linkOptions.visible = true;
        linkColumn.attributes = linkOptions;
        this.addColumn(linkColumn);
        this.link = linkColumn;
        // The Rect column is built here too even though this constructor never sets it, so every
        // Note carries the full column set.
        Column positionColumn = Column.createColumn(Rect.class, "NOTE_POSITION", false, 30);
        positionColumn.sqlType = "VARCHAR";
        ColumnOptions positionOptions = new ColumnOptions();
        positionOptions.visible = true;
        positionColumn.attributes = positionOptions;
        this.addColumn(positionColumn);
        this.position = positionColumn;
        Column backgroundColumn = Column.createColumn(Integer.class, "NOTE_BACKGROUNDCOLOR", false, 31);
        ColumnOptions backgroundOptions = new ColumnOptions();
        backgroundOptions.valueEncoder = ValueEncoder.class;
        backgroundOptions.valueDecoder = ValueDecoder.class;
        backgroundColumn.attributes = backgroundOptions;
        this.addColumn(backgroundColumn);
        this.backgroundColor = backgroundColumn;
        Column textColorColumn = Column.createColumn(Integer.class, "NOTE_TEXTCOLOR", false, 32);
        ColumnOptions textColorOptions = new ColumnOptions();
        textColorOptions.valueEncoder = ValueEncoder.class;
        textColorOptions.valueDecoder = ValueDecoder.class;
        textColorColumn.attributes = textColorOptions;
        this.addColumn(textColorColumn);
        this.textColor = textColorColumn;
        Column contentsColumn = Column.createColumn(String.class, "NOTE_CONTENTS", false, 40);
        ColumnOptions contentsOptions = new ColumnOptions();
        contentsOptions.visible = true;
        contentsColumn.attributes = contentsOptions;
        this.addColumn(contentsColumn);
        this.contents = contentsColumn;
        Column visibilityColumn = Column.createColumn(Integer.class, "NOTE_VISIBILITY", true, 50);
        ColumnOptions visibilityOptions = new ColumnOptions();
        visibilityOptions.visible = true;
        visibilityColumn.attributes = visibilityOptions;
        this.addColumn(visibilityColumn);
        this.visibility = visibilityColumn;
        Column dateColumn = Column.createColumn(String.class, "NOTE_DATE", false, 60);
        ColumnOptions dateOptions = new ColumnOptions();
        dateOptions.visible = true;
        dateColumn.attributes = dateOptions;
        this.addColumn(dateColumn);
        this.date = dateColumn;
        // Set last, after the column has been created, registered and assigned to link.
        this.link.setValue(pos);
    }

    /**
     * Builds the same columns as Note() and stores pageNr in the page column; link and the other
     * columns stay empty.
     */
    public Note(int pageNr) {
        super();
        Column idColumn = Column.createIdColumn("NOTE_ID");
        ColumnOptions idOptions = new ColumnOptions();
        idOptions.primaryKey = true;
        idColumn.attributes = idOptions;
        this.addColumn(idColumn);
        this.noteId = idColumn;
        Column titleColumn = Column.createColumn(String.class, "NOTE_TITLE", true, 20);
        ColumnOptions titleOptions = new ColumnOptions();
        titleOptions.visible = true;
        titleColumn.attributes = titleOptions;
        this.addColumn(titleColumn);
        this.title = titleColumn;
        // The page column built here receives pageNr at the end of this constructor.
        Column pageColumn = Column.createColumn(Integer.class, "NOTE_PAGE", true, 25);
        ColumnOptions pageOptions = new ColumnOptions();
        pageOptions.visible = true;
        pageColumn.attributes = pageOptions;
        this.addColumn(pageColumn);
        this.page = pageColumn;
        // The link column is created even though this constructor leaves it empty, so the note
        // keeps the same column set as the other forms.
        Column linkColumn = Column.createColumn(Position.class, "NOTE_LINK", true, 29);
        linkColumn.sqlType = "VARCHAR";
        ColumnOptions linkOptions = new ColumnOptions();
        linkOptions.visible = true;
        linkColumn.attributes = linkOptions;
        this.addColumn(linkColumn);
        this.link = linkColumn;
        Column positionColumn = Column.createColumn(Rect.class, "NOTE_POSITION", false, 30);
        positionColumn.sqlType = "VARCHAR";
        ColumnOptions positionOptions = new ColumnOptions();
        positionOptions.visible = true;
        positionColumn.attributes = positionOptions;
        this.addColumn(positionColumn);
        this.position = positionColumn;
        Column backgroundColumn = Column.createColumn(Integer.class, "NOTE_BACKGROUNDCOLOR", false, 31);
        ColumnOptions backgroundOptions = new ColumnOptions();
        backgroundOptions.valueEncoder = ValueEncoder.class;
        backgroundOptions.valueDecoder = ValueDecoder.class;
        backgroundColumn.attributes = backgroundOptions;
        this.addColumn(backgroundColumn);
        this.backgroundColor = backgroundColumn;
        Column textColorColumn = Column.createColumn(Integer.class, "NOTE_TEXTCOLOR", false, 32);
        ColumnOptions textColorOptions = new ColumnOptions();
        textColorOptions.valueEncoder = ValueEncoder.class;
        textColorOptions.valueDecoder = ValueDecoder.class;
        textColorColumn.attributes = textColorOptions;
        this.addColumn(textColorColumn);
        this.textColor = textColorColumn;
        Column contentsColumn = Column.createColumn(String.class, "NOTE_CONTENTS", false, 40);
        ColumnOptions contentsOptions = new ColumnOptions();
        contentsOptions.visible = true;
        contentsColumn.attributes = contentsOptions;
        this.addColumn(contentsColumn);
        this.contents = contentsColumn;
        Column visibilityColumn = Column.createColumn(Integer.class, "NOTE_VISIBILITY", true, 50);
        ColumnOptions visibilityOptions = new ColumnOptions();
        visibilityOptions.visible = true;
        visibilityColumn.attributes = visibilityOptions;
        this.addColumn(visibilityColumn);
        this.visibility = visibilityColumn;
        Column dateColumn = Column.createColumn(String.class, "NOTE_DATE", false, 60);
        ColumnOptions dateOptions = new ColumnOptions();
        dateOptions.visible = true;
        dateColumn.attributes = dateOptions;
        this.addColumn(dateColumn);
        this.date = dateColumn;
        // pageNr is boxed to an Integer here, matching the column's Integer type; page 5 is stored
        // as Integer 5.
        this.page.setValue(pageNr);
    }

}
