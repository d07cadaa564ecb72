/*
 * Turns a DatePickerDialog choice into a Date that the editor shows according to the column's
 * value type.
 */
package app.ui.entity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

import net.sf.talmetec.entities.MyTextEditor;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final MyTextEditor editor;
    public final Column column;
    
    public DateSetListener(MyTextEditor editor, Column column) {
        this.editor = editor;
        this.column = column;
    }
    
    // when dialog box is closed, below method will be called.
    @Override
    public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
        // The calendar starts at the current instant, so only year, month and day are replaced and
        // the time of day is kept. The month is zero-based in both the picker and Calendar.MONTH,
        // so it needs no adjustment.
        Calendar date = new GregorianCalendar();
        date.set(Calendar.YEAR, selectedYear);
        date.set(Calendar.MONTH, selectedMonth);
        date.set(Calendar.DAY_OF_MONTH, selectedDay);
        Class valueType = column.valueType;
        editor.showValue(valueType, date.getTime());
    }

}
