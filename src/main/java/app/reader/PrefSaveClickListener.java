package app.reader;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import app.database.AppPreferences;
import app.quran.position.Position;

public final class PrefSaveClickListener implements View.OnClickListener {

	public final EditText start, end, startVerse, endVerse;
	public final Dialog dialog;
	
	public PrefSaveClickListener(EditText start, EditText end, EditText startVerse, EditText endVerse, Dialog dialog) {
		this.start = start;
		this.end = end;
		this.startVerse = startVerse;
		this.endVerse = endVerse;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		Position blocStart = null;
		// The range is built only when all four fields are non-empty; if any field is empty, an
		// empty string is saved, which replaces any stored range.
		if (start.getText().toString().length() !=0 &&
				end.getText().toString().length() != 0 &&
				startVerse.getText().toString().length() != 0 &&
				endVerse.getText().toString().length() != 0) {
			// Each field is parsed with new Integer, so non-numeric text throws
			// NumberFormatException before the dialog is dismissed. Arguments go in the order
			// start, startVerse, end, endVerse.
			blocStart = Position.ofVerseRange(new Integer(start.getText().toString()), new Integer(startVerse.getText().toString()), new Integer(end.getText().toString()), new Integer(endVerse.getText().toString()));
		}
		AppPreferences prefs = AppPreferences.getInstance();
		String blocText;
		if (blocStart == null) {
			blocText = "";
		} else {
			blocText = blocStart.toText();
		}
		prefs.putString("prefBloc", blocText);
		dialog.dismiss();
	}
}
