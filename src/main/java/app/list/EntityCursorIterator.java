/*
 * Walks the rows of an EntityFilterAdapter's cursor and turns each row into a fresh Entity object.
 * The row count is read once, when the iterator is built, and is not re-read later. Each next()
 * moves the adapter's own cursor to the current row and fills a new instance of the same class as
 * the adapter's entity. Removal is not supported.
 */
package app.list;

import android.database.Cursor;

import java.util.Iterator;

import app.ui.entity.Entity;
import app.ui.entity.EntityFilterAdapter;

public final class EntityCursorIterator implements Iterator {

    public final EntityFilterAdapter entities;
    public final int count;
    public int position;


    public EntityCursorIterator(final EntityFilterAdapter adapter) {
       this.entities=adapter;
       this.position=0;
       this.count=adapter.getItemCount();
    }


    @Override
    public final boolean hasNext() {
        return (position < count);
    }

    @Override
    public final Object next() {
        final int position=this.position;
        final EntityFilterAdapter entities=this.entities;
        final Cursor cursor=entities.cursor;
        // This moves the adapter's shared cursor, so any code relying on that cursor's position
        // sees it move, and the boolean result is ignored.
        cursor.moveToPosition(position);
        Entity entity;
        try {
            // new instance of the adapter's entity class, filled from the current row
            entity=(Entity)entities.entity.getClass().newInstance();
            android.support.v4.media.AppHelpers.fillFromCursor(entity, cursor);
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
        // The position only advances after the row was filled, so a failing row throws again on
        // the next call.
        this.position++;
        return entity;
    }

    @Override
    public final void remove() {
        throw new RuntimeException("Not implemented");
    }
}
