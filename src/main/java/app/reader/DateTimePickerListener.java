/*
 * Acts as one click handler whose meaning depends on kind. Kind 0 removes the clicked bookmark
 * from the shared list, the database and the adapter. Kind 1 opens a 24-hour time picker, and
 * every other kind opens a date picker, both seeded from the editor's current value. The three
 * Object fields are cast per kind, so the creator must pass matching types.
 */
package app.reader;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;

import app.bookmark.BookmarkAdapter;
import app.bookmark.BookmarkItem;
import app.ui.entity.Column;
import app.ui.entity.DatabaseManager;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.sf.talmetec.entities.MyTextEditor;

/*
 * Depending on kind, removes a bookmark (0), opens a time picker (1) or opens a date picker.
 */
public final class DateTimePickerListener  implements View.OnClickListener {

   /**
    * These are held as Object because each kind casts them differently. For kind 0, item is the
    * ArrayList<BookmarkItem> and listener is the BookmarkAdapter that shows it. Otherwise editor
    * is a MyTextEditor, item a Column and listener the picker's set-listener.
    */
   public final Object editor;
   public final Object item;
   public final Object listener;
   public final int kind;

	public DateTimePickerListener(Object editor, Object item, Object listener, int kind) {
		super();
		this.kind = kind;
		this.editor = editor;
		this.item = item;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		
		BookmarkItem item;
		
		switch(kind) {
			case 0:
				BookmarkAdapter _adapter = (BookmarkAdapter)listener;
				ArrayList<BookmarkItem> _list = (ArrayList<BookmarkItem>)this.item;
			    // The clicked view's tag must be the BookmarkItem, and its data is what gets
			    // deleted. Notifying after the removal keeps the adapter in step with the
			    // shortened list.
			    item = (BookmarkItem)v.getTag();
			    _list.remove(item);
			    DatabaseManager.getInstance().delete(item.data, true);
			    _adapter.notifyDataSetChanged();
				break;
			case 1:
				MyTextEditor editor = (MyTextEditor)this.editor;
				Column col = (Column)this.item;
				TimePickerDialog.OnTimeSetListener timeListener = (TimePickerDialog.OnTimeSetListener)this.listener;
	
				
				Date current = null;
	            try {
	                // The cast sits inside the try, so a value that is not a Date fails like a
	                // parse error and falls back below.
	                current = (Date) editor.parseValue(col.valueType);
	            } catch (Exception ex) {
	                ex.printStackTrace();
	            }
	
	            if (current == null) {
	                current = new Time(0L); // 'start of day' in GMT
	            }
	
	            Calendar currentCalendar = new GregorianCalendar(); // now in timeZone
	            // The calendar reads the value in the device zone, so the epoch fallback shows as
	            // local time, e.g. 03:00 at UTC+3 rather than 00:00.
	            currentCalendar.setTime(current);
	
	            TimePickerDialog dialog = new TimePickerDialog(editor.getContext(), timeListener, currentCalendar.get(GregorianCalendar.HOUR_OF_DAY), currentCalendar
	              .get(GregorianCalendar.MINUTE), true);
	
	            dialog.show();
				break;
			default:
			
				MyTextEditor editor1 = (MyTextEditor)this.editor;
				Column col1 = (Column)this.item;
				DatePickerDialog.OnDateSetListener dateListener = (DatePickerDialog.OnDateSetListener)this.listener;
				
		        Date current1 = null;
		        try {
		            current1 = (Date) editor1.parseValue(col1.valueType);
		        } catch (Exception ex) {
		            ex.printStackTrace();
		        }
	
		        if (current1 == null) {
		            current1 = new Date();
		        }
		        
		        Calendar currentCalendar1 = new GregorianCalendar(); // now in timeZone
		        currentCalendar1.setTime(current1);
		        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so the month passes
		        // through unchanged.
		        DatePickerDialog dialog1 = new DatePickerDialog(editor1.getContext(), dateListener, currentCalendar1.get(GregorianCalendar.YEAR), currentCalendar1
		          .get(GregorianCalendar.MONTH), currentCalendar1.get(GregorianCalendar.DAY_OF_MONTH));
		
		        dialog1.show();
			break;
		}

	}

}
