/*
 * Adapts a database Cursor to a RecyclerView list and uses one named column as the stable item id.
 * The adapter keeps the current cursor, a flag saying whether it is usable, and the index of the
 * id column. A CursorDataObserver built around this adapter is registered on whichever cursor is
 * current. swapCursor replaces the data: it moves the observer to the new cursor, recomputes the
 * id column, notifies the list and closes the old cursor. Subclasses must still supply view
 * creation and binding.
 */
package app.list;

import android.database.Cursor;

import app.ui.CursorDataObserver;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CursorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final String columnName;
    public final CursorDataObserver observer;

    public boolean dataValid;
    public Cursor cursor;
    public int rowIdColumn;


    public CursorListAdapter(final Cursor cursor, final String idColumnName) {
       this.columnName=idColumnName;
       this.cursor=cursor;
       this.dataValid=(cursor!=null);
       // getColumnIndex gives -1 when the column is absent, so construction never fails on a
       // missing id column, while swapCursor throws in the same case.
       this.rowIdColumn=dataValid ? cursor.getColumnIndex(idColumnName) :-1;
       this.observer=new CursorDataObserver(this);
       if (this.cursor!=null) {
           this.cursor.registerDataSetObserver(observer);
       }
       // stable ids may only be switched on while no observer is registered
       setHasStableIds(true);
    }

    // item count
    @Override
    public final int getItemCount() {
        if (dataValid && cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    // item id, read from the id column of the row
    @Override
    public final long getItemId(int position) {
        // moveToPosition returns false for a position outside 0..count-1, and such positions get
        // id 0.
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(rowIdColumn);
        } else {
            return 0;
        }
    }

    public final void swapCursor(final Cursor newCursor) {
        Cursor oldCursor;
        // Passing the current cursor again changes nothing and closes nothing.
        if (newCursor == cursor) {
           oldCursor=null;
        } else {
            oldCursor=cursor;
            final CursorDataObserver observer_=observer;
            if ((oldCursor != null) && (observer_!=null)) {
                oldCursor.unregisterDataSetObserver(observer_);
            }

            cursor = newCursor;
            if (newCursor != null) {
                if (observer_!=null) {
                    newCursor.registerDataSetObserver(observer_);
                }
                // getColumnIndexOrThrow throws IllegalArgumentException when the new cursor lacks
                // the id column.
                rowIdColumn=newCursor.getColumnIndexOrThrow(columnName);
                dataValid = true;
                notifyDataSetChanged();
            } else {
                rowIdColumn=-1;
                dataValid = false;
                notifyDataSetChanged();
            }
        }

        // The replaced cursor is closed here, after the list has been told about the new one, so
        // callers must not keep using a cursor they have swapped out.
        if (oldCursor!=null) {
            oldCursor.close();
        }
    }
}
