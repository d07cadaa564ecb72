/*
 * Reacts to two startup events of the main activity. When preferences are ready, it refreshes the
 * grid, applies full screen if that preference is set, and decides from the stored help version
 * whether help should open. When storage is ready, it lists any expansion-storage errors in a
 * dialog with three buttons.
 */
package app.reader;

import android.content.Intent;
import android.support.v4.media.AppHelpers;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.welvetra.mquran.MainActivity;
import com.welvetra.mquran.R;

import java.util.Iterator;

import net.sf.talmetec.gui.SimpleWebView;

import app.database.AppPreferences;
import app.dialog.DialogClickListener;
import app.expansion.ExpansionStorage;

public final class HelpStartupPager extends LicenseResultPolicy
{
	public final MainActivity activity;
	public final int helpVersion;

	public HelpStartupPager(MainActivity activity, int helpVersion)
	{
		super(0);
		this.activity = activity;
		this.helpVersion = helpVersion;
	}

	@Override
	public final void onPreferencesReady()
	{
		// The grid is set up only once the main fragment has a view.
		if (activity.mainFragment != null && activity.mainFragment.getView() != null)
		{
			activity.mainFragment.setupGrid();
		}
		AppPreferences prefs = AppPreferences.getInstance();
		if (prefs.getBoolean("useFullScreenOnNavigation", false))
		{
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		boolean firstStart = true;
		// HELP_ONSTART holds the last recorded help version. getInt takes the default first and
		// putInt takes the value first. A stored value of 0 or less counts as a first start: the
		// current version is stored and help opens through AppHelpers.showHelp.
		if (prefs.getInt(0, "HELP_ONSTART") <= 0)
		{
			prefs.putInt(helpVersion, "HELP_ONSTART");
		}
		else
		{
			firstStart = false;
		}
		if (firstStart)
		{
			AppHelpers.showHelp(activity);
		}
		else
		{
			boolean alreadyShown = false;
			// Example: a stored 3 with helpVersion 4 stores 4 and opens the help page. A stored 4
			// or higher does nothing.
			if (prefs.getInt(0, "HELP_ONSTART") >= helpVersion)
			{
				alreadyShown = true;
			}
			else
			{
				prefs.putInt(helpVersion, "HELP_ONSTART");
			}
			if (!alreadyShown)
			{
				final Intent intent = new Intent(activity, SimpleWebView.class);
				final String link = activity.getString(R.string.helpfile);
				// The page path is built from the helpfile string resource under the assets' misc
				// folder.
				intent.putExtra("file", "file:///android_asset/misc/" + link + ".html");
				activity.startActivity(intent);
			}
		}
	}

	@Override
	public final void onStorageReady()
	{
		AppHelpers.debug("MAIN", "On storga loaded");
		PlaybackController playback = PlaybackController.getInstance();
		// The dialog appears only when there is at least one error. Each error goes on its own
		// line, ended by CR and LF.
		if (ExpansionStorage.getInstance(activity).errors.size() > 0)
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setTitle(R.string.error);
			StringBuffer message = new StringBuffer();
			Iterator iterator = ExpansionStorage.getInstance(activity).errors.iterator();
			while (iterator.hasNext())
			{
				message.append((String) iterator.next() + "\r\n");
			}
			EditText text = new EditText(activity);
			text.setText(message.toString());
			dialog.setView(text);
			// OK goes to DialogClickListener with action 1. The other two buttons use
			// DownloaderDialogListener, with action 0 for the negative button and action 1 for the
			// neutral one.
			dialog.setPositiveButton(R.string.ok, new DialogClickListener(1, playback));
			dialog.setNegativeButton(R.string.tryexpansiondownload, new DownloaderDialogListener(activity, 0));
			DownloaderDialogListener listener = new DownloaderDialogListener(activity, 1);
			dialog.setNeutralButton(R.string.showLogs, listener);
			dialog.show();
		}
	}
}
