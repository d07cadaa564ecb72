/*
 * Turns the first count rows of a cursor into new entityClass instances one at a time;
 * DatabaseManager.exportToZip hands one to the CSV writer.
 */
package app.ui.entity;

import android.database.Cursor;
import android.support.v4.media.AppHelpers;

import java.util.Iterator;

public final class CursorIterator implements Iterator {

    public final Class entityClass;
    public final Cursor cursor;
    public int position;
    public final int count;

    public CursorIterator(int count, Cursor cursor, Class entityClass) {
        this.cursor = cursor;
        this.entityClass = entityClass;
        position = 0;
        this.count = count;

    }

    public final boolean hasNext() {
        return position < count;
    }

    /**
     * Moves to the row by index instead of relying on the cursor's current position. entityClass
     * needs an accessible no-argument constructor, and any failure becomes a RuntimeException.
     */
    public final Object next() {
        cursor.moveToPosition(position);
        position++;
        try {
            Entity entity = (Entity) entityClass.newInstance();
            AppHelpers.fillFromCursor(entity, cursor);
            return entity;
        } catch (Exception e0) {
            throw new RuntimeException(e0);
        }
    }

    public final void remove() {
        throw new RuntimeException("Not implemented");
    }
}
