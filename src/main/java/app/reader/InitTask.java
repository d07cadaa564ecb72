/*
 * Runs one start-up or save step off the UI thread, and the shared fields hold different objects
 * for each kind. Kind 0 sets up the preferences and the mobile database, then on the UI thread
 * starts a kind 1 task and a base-database LoadTask and tells the policy and controller. Kind 1
 * loads the expansion storage and then starts a BookLoader, so the phases chain through
 * startNextPhase whether a task finishes or is cancelled. Kind 2 writes one row with insert or
 * replace and, on success, gives the row id to the listener's entity if it has none yet.
 */
package app.reader;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import app.task.AsyncRunner;
import android.os.AsyncTask;
import android.support.v4.media.AppHelpers;
import android.util.Log;
import android.widget.Toast;
import app.database.AppPreferences;
import app.database.MobileDatabaseHelper;
import app.ui.entity.Column;
import app.ui.entity.Entity;
import app.expansion.ExpansionStorage;
import app.net.ExpansionIndex;
import app.ui.LoadListener;

// Kind 0 loads the preferences, kind 1 the storage, kind 2 saves one row.
public final class InitTask extends AsyncTask
{
	public final int kind;

	/**
	 * A Context for kinds 0 and 1, and the SQLiteOpenHelper for kind 2.
	 */
	public final Object database;

	/**
	 * The LoadingProgress, which may be null, for kinds 0 and 1, and the ExpansionIndex row for
	 * kind 2.
	 */
	public final Object target;

	/**
	 * A LicenseResultPolicy for kinds 0 and 1, and a LoadListener, which may be null, for kind 2.
	 */
	public final Object callback;

	/**
	 * Kind 2 inserts when this is true and replaces otherwise; kinds 0 and 1 only pass it on to
	 * AsyncRunner.run and to the tasks they start.
	 */
	public final boolean useInsert;

	/**
	 * The PlaybackController for kinds 0 and 1. For kind 2 it starts null and is set to the
	 * exception if the save fails.
	 */
	public Object state;

	public InitTask(SQLiteOpenHelper helper, ExpansionIndex row, LoadListener listener, boolean useInsert)
	{
		kind = 2;
		this.database = helper;
		this.target = row;
		this.callback = listener;
		this.useInsert = useInsert;
	}

	/**
	 * Cancelled start-up kinds skip the progress updates but still start the next phase, so
	 * start-up goes on.
	 */
	public final void onCancelled(Object result)
	{
		switch (kind)
		{
			case 0:
				startNextPhase();
				return;

			case 1:
				startNextPhase();
				return;

			default:
				onRowSaved((Long) result);
				return;
		}
	}

	public final void initialize()
	{
		switch (kind)
		{
			case 0:
			{
				AppHelpers.info("Controller", "Init: Preferences: Run");
				AppPreferences preferences = AppPreferences.getInstance();
				Context context = (Context) database;
				(preferences.prefs = PreferenceManager.getDefaultSharedPreferences(context)).getAll();
				// Preferences from another schema version are wiped.
				if (preferences.prefs.getInt("PREF_SCHEMA_VERSION", 0) != 2)
				{
					SharedPreferences.Editor editor = preferences.prefs.edit();
					editor.clear();
					editor.commit();
					// The schema version is written back after clearing, with the value passed
					// before the key.
					preferences.putInt(2, "PREF_SCHEMA_VERSION");
				}
				// Opening the writable database here lets the helper create or upgrade it while
				// still in the background.
				new MobileDatabaseHelper(context).getWritableDatabase();
				// Stores prompterCustom again as text, made from the int that getInt(15, ...)
				// reads for it.
				preferences.putString("prompterCustom", "" + preferences.getInt(15, "prompterCustom"));
				// Copies the translater preference into the controller's reciterName and writes
				// the same value back.
				String translator = ((PlaybackController) state).reciterName = AppPreferences.getInstance().getString("translater");
				AppPreferences.getInstance().putString("translater", translator);
				return;
			}

			default:
				AppHelpers.info("Controller", "Init: Storage: Run");
				// A storage failure is only logged and shown, so onPostExecute still runs and the
				// next phase still starts.
				try
				{
					ExpansionStorage.getInstance((Context) database).loadExtensions((Context) database, (LoadingProgress) target, AppPreferences.getInstance().getString("reciter"));
				}
				catch (Exception e)
				{
					AppHelpers.log(Log.ERROR, "Controller", "Unable to read storage", e);
					AppHelpers.toast(Toast.LENGTH_LONG, (Context) database, "Unable to read storage", e, 1);
				}
				return;
		}
	}

	/**
	 * Runs on the background thread for kind 2 and returns the row id that SQLiteDatabase gives
	 * back.
	 */
	public final long saveRow()
	{
		ExpansionIndex row = (ExpansionIndex) target;
		try
		{
			ContentValues values = (ContentValues) row.values;
			boolean insert = useInsert;
			SQLiteOpenHelper helper = (SQLiteOpenHelper) database;
			if (insert)
			{
				return helper.getWritableDatabase().insertOrThrow(row.tableName(), null, values);
			}
			return helper.getWritableDatabase().replaceOrThrow(row.tableName(), null, values);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Recording the failure in state is what makes onRowSaved skip the id update.
			state = e;
			throw new RuntimeException(e);
		}
	}

	public final void notifyLoaded(Void result)
	{
		LoadingProgress progress = (LoadingProgress) target;
		switch (kind)
		{
			// Kind 0 posts full progress before completing the step, while the storage kind
			// completes first and then posts its next label.
			case 0:
				if (progress != null)
				{
					progress.postProgress(100, "Preference Loaded");
					progress.onStepComplete();
				}
				startNextPhase();
				return;

			default:
				if (progress != null)
				{
					progress.onStepComplete();
					progress.postProgress(100, "Loading data");
				}
				startNextPhase();
				return;
		}
	}

	public final Object doInBackground(Object[] params)
	{
		switch (kind)
		{
			case 0:
				initialize();
				return null;

			case 1:
				initialize();
				return null;

			default:
				return saveRow();
		}
	}

	public final void startNextPhase()
	{
		switch (kind)
		{
			case 0:
			{
				AppHelpers.info("Controller", "Init: Preferences: Done");
				PlaybackController controller = (PlaybackController) state;
				Context context = (Context) database;
				boolean flag = useInsert;
				LoadingProgress progress = (LoadingProgress) target;
				LicenseResultPolicy policy = (LicenseResultPolicy) callback;
				AppHelpers.info("Controller", "Init: Storage");
				// Storage loading and the base database open are handed to AsyncRunner.run one
				// after the other. Only then are the policy and controller told that the
				// preferences are ready, on the thread that called onPostExecute or onCancelled.
				AsyncRunner.run(flag, new InitTask(controller, context, progress, policy, flag), new Context[0]);
				AppHelpers.info("Controller", "Init: BaseDb");
				LoadTask loadTask = new LoadTask(controller, context, progress, 0);
				AsyncRunner.run(useInsert, loadTask, new Context[0]);
				controller.waveformEnabled = true;
				policy.onPreferencesReady();
				controller.initSonic();
				return;
			}

			default:
			{
				AppHelpers.info("Controller", "Init: Storage: Done");
				((LicenseResultPolicy) callback).onStorageReady();
				PlaybackController controller = (PlaybackController) state;
				Context context = (Context) database;
				boolean flag = useInsert;
				LoadingProgress progress = (LoadingProgress) target;
				AppHelpers.info("Controller", "Init: Book");
				// The book load is started only after the policy has been told that the storage is
				// ready.
				AsyncRunner.run(flag, new BookLoader(controller, context, progress, flag, 1), new Context[0]);
				return;
			}
		}
	}

	public final void onRowSaved(Long id)
	{
		LoadListener listener = (LoadListener) callback;
		// The id is set only after a save that succeeded and has a listener, and an id already on
		// the entity is kept.
		if (listener != null && state == null)
		{
			long rowId = id;
			Column column = ((Entity) listener.value).idColumn;
			if (column.value == null)
			{
				column.setValue(rowId);
			}
		}
	}

	public final void onPostExecute(Object result)
	{
		switch (kind)
		{
			case 0:
				notifyLoaded((Void) result);
				return;

			case 1:
				notifyLoaded((Void) result);
				return;

			default:
			{
				Long id = (Long) result;
				super.onPostExecute(id);
				onRowSaved(id);
				return;
			}
		}
	}

	public final void onProgressUpdate(Object[] values)
	{
		switch (kind)
		{
			case 0:
				super.onProgressUpdate((Void[]) values);
				return;

			default:
				super.onProgressUpdate(values);
				return;
		}
	}

	/**
	 * The two Context constructors differ only in parameter order: the boolean before the policy
	 * makes kind 0, and after it makes kind 1.
	 */
	public InitTask(PlaybackController controller, Context context, LoadingProgress progress, boolean useInsert, LicenseResultPolicy policy)
	{
		kind = 0;
		state = controller;
		database = context;
		target = progress;
		this.useInsert = useInsert;
		callback = policy;
	}

	public InitTask(PlaybackController controller, Context context, LoadingProgress progress, LicenseResultPolicy policy, boolean useInsert)
	{
		kind = 1;
		state = controller;
		database = context;
		target = progress;
		callback = policy;
		this.useInsert = useInsert;
	}
}
