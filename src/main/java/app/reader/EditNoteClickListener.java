/*
 * Handles the note editor's buttons. Action 0 saves the edited note, and any other action deletes
 * it. Both paths return the note with an ACTION extra as RESULT_OK and close the activity.
 */
package app.reader;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.media.AppHelpers;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.welvetra.mquran.EditNoteActivity;

import app.ui.entity.DatabaseManager;

public final class EditNoteClickListener implements View.OnClickListener
{
	public final int action;
	public final EditNoteActivity activity;

	public EditNoteClickListener(EditNoteActivity activity, int action)
	{
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v)
	{
		switch (action)
		{
		case 0:
			// The edited text is copied into the note before saving, so the returned note carries
			// the edits even when autoSave is off.
			activity.note.title.setValue(activity.titleEdit.getText().toString());
			activity.note.contents.setValue(activity.contentsEdit.getText().toString());
			if (activity.autoSave)
			{
				try
				{
					DatabaseManager databaseManager = DatabaseManager.getInstance();
					databaseManager.save(activity.note, false);
				}
				catch (Exception e)
				{
					AppHelpers.log(Log.ERROR, "NOTE", "Unable to save", e);
					AppHelpers.toast(Toast.LENGTH_LONG, activity, "Unable to save", e, 1);
				}
			}
			Intent data = new Intent();
			data.putExtra("NOTE", activity.note);
			data.putExtra("ACTION", "SAVED");
			activity.setResult(Activity.RESULT_OK, data);
			activity.finish();
			break;
		default:
			// Only a note that already has an id is removed from the database. A note without one
			// just comes back marked DELETED.
			if (activity.note.noteId.value != null)
			{
				DatabaseManager databaseManager2 = DatabaseManager.getInstance();
				databaseManager2.delete(activity.note, true);
			}
			Intent data2 = new Intent();
			data2.putExtra("NOTE", activity.note);
			data2.putExtra("ACTION", "DELETED");
			activity.setResult(Activity.RESULT_OK, data2);
			activity.finish();
			break;
		}
	}
}
