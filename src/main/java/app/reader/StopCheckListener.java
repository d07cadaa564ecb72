/*
 * Saves one stop checkbox's state to the preferences when it is clicked, under the key picked by
 * index.
 */
package app.reader;

import android.view.View;
import android.widget.CheckBox;

import app.database.AppPreferences;

public final class StopCheckListener implements android.view.View.OnClickListener
{
	/**
	 * 0 to 4 pick stopAya, stopPage, stopSura, stopQuarter and stopPart, and any other value picks
	 * stopBloc.
	 */
	public final int index;
	public final CheckBox checkBox;

	public final void onClick(View view)
	{
		switch (this.index)
		{
			case 0:
				// The state is read at click time, after the checkbox has already toggled.
				AppPreferences.getInstance().putBoolean("stopAya", this.checkBox.isChecked());
				break;

			case 1:
				AppPreferences.getInstance().putBoolean("stopPage", this.checkBox.isChecked());
				break;

			case 2:
				AppPreferences.getInstance().putBoolean("stopSura", this.checkBox.isChecked());
				break;

			case 3:
				AppPreferences.getInstance().putBoolean("stopQuarter", this.checkBox.isChecked());
				break;

			case 4:
				AppPreferences.getInstance().putBoolean("stopPart", this.checkBox.isChecked());
				break;

			default:
				AppPreferences.getInstance().putBoolean("stopBloc", this.checkBox.isChecked());
				break;
		}
	}

	public StopCheckListener(CheckBox checkbox, int i)
	{
		this.index = i;
		this.checkBox = checkbox;
	}
}
