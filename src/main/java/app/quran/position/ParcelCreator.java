package app.quran.position;

import android.os.Parcel;
import android.os.Parcelable;

import app.ui.entity.Entity;

/**
 * Serves Tag through type 0 and Tagged through any other type. Their CREATOR fields pass 0 and 1.
 */
public final class ParcelCreator implements Parcelable.Creator {

    // 0 creates tags, anything else tag assignments
    public final int type;

    public ParcelCreator(int type) {
        super();
        this.type = type;
    }

    @Override
    public final Object[] newArray(int size) {
        Object array;
        switch(this.type) {
            case 0: {
                array = new Tag[size];
                break;
            }
            default: {
                array = new Tagged[size];
                break;
            }
        }
        return ((Object[])array);
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        Entity entity;
        switch(this.type) {
            case 0: {
                // The no-argument constructor adds the columns before readFromParcel fills them.
                entity = new Tag();
                entity.readFromParcel(source);
                break;
            }
            default: {
                entity = new Tagged();
                entity.readFromParcel(source);
                break;
            }
        }

        return entity;
    }
}
