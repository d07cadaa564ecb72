/*
 * Turns a TimePickerDialog choice into a java.sql.Time that the editor shows according to the
 * column's value type.
 */
package app.ui.entity;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.sql.Time;
import java.util.Calendar;
import java.util.GregorianCalendar;

import net.sf.talmetec.entities.MyTextEditor;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final MyTextEditor editor;
    public final Column column;
    
    public TimeSetListener(MyTextEditor editor, Column column) {
        this.editor = editor;
        this.column = column;
    }
    
    // when dialog box is closed, below method will be called.
    @Override
    public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
        // Only hour and minute are replaced, so the date, seconds and milliseconds come from the
        // current clock. Picking 14:05 gives a Time whose millis still carry today's date and the
        // current seconds.
        Calendar date = new GregorianCalendar();
        date.set(Calendar.HOUR_OF_DAY, selectedHour);
        date.set(Calendar.MINUTE, selectedMinute);
        Time time = new Time(date.getTimeInMillis());
        editor.showValue(column.valueType, time);
    }
    
}
