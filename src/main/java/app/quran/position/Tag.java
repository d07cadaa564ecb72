/*
 * Describes a tag row in TAGS with an id, a name and a color, and gives tags an identity and an
 * order. Two tags are equal when their ids match, including when both are null, and hashCode
 * follows the same id. compareTo sorts by name, with hash codes as the tie-break.
 */
package app.quran.position;

import android.os.Parcelable;

import app.ui.entity.Column;
import app.ui.entity.ColumnOptions;
import app.ui.entity.Entity;
import app.ui.entity.ValueDecoder;
import app.ui.entity.ValueEncoder;

public final class Tag extends Entity implements Comparable {
    public static final Parcelable.Creator CREATOR;
    public final Column tagId;
    public final Column name;
    public final Column color;
    static {
        // Type code 0 makes ParcelCreator build a Tag and fill it from the parcel.
        CREATOR = new ParcelCreator(0);
    }
    public Tag() {
        Column idColumn = Column.createIdColumn("TAG_ID");
        ColumnOptions idOptions = new ColumnOptions();
        idOptions.primaryKey = true;
        idColumn.attributes = idOptions;
        this.addColumn(idColumn);
        this.tagId = idColumn;
        Column nameColumn = Column.createColumn(String.class, "TAG_NAME", true, 20);
        ColumnOptions nameOptions = new ColumnOptions();
        nameOptions.visible = true;
        nameColumn.attributes = nameOptions;
        this.addColumn(nameColumn);
        this.name = nameColumn;
        Column colorColumn = Column.createColumn(Integer.class, "TAG_COLOR", false, 30);
        ColumnOptions colorOptions = new ColumnOptions();
        colorOptions.visible = true;
        colorOptions.valueEncoder = ValueEncoder.class;
        colorOptions.valueDecoder = ValueDecoder.class;
        colorColumn.attributes = colorOptions;
        this.addColumn(colorColumn);
        this.color = colorColumn;
    }
    @Override
    public final int compareTo(Object other) {
        Tag another = (Tag) other;
        int result;
        Object ownName = this.name.value;
        // A tag without a name sorts before a named one, and a named tag sorts after an unnamed
        // one; two unnamed tags fall back to the hash codes.
        if(ownName == null) {
            result = another.name.value == null ? Integer.compare(this.hashCode(), another.hashCode()) : -1;
        }
        else if(another.name.value == null) {
            result = 1;
        }
        else {
            // Names compare with String.compareTo, which is case-sensitive, so "B" sorts before
            // "a"; two tags with the same name and the same id compare as 0 because their hash
            // codes match.
            result = ((String)ownName).compareTo(((String)another.name.value));
            // equal names: fall back to the hash codes
            if(result == 0) {
                result = this.hashCode() - another.hashCode();
            }
        }

        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj == null) {
            return false;
        }
        if(Tag.class != obj.getClass()) {
            return false;
        }
        Tag other = (Tag) obj;
        Object ownId = this.tagId.value;
        if(ownId == null) {
            if(other.tagId.value != null) {
                return false;
            }
        }
        else if(!((Long)ownId).equals(other.tagId.value)) {
            return false;
        }
        return true;
    }

    @Override
    public final String getTableName() {
        return "TAGS";
    }

    @Override
    public final int hashCode() {
        int idHash = 0;
        Object id = this.tagId.value;
        if(id != null) {
            idHash = ((Long)id).hashCode();
        }

        return idHash + 31;
    }
}
