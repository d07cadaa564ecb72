/*
 * Runs one loading step in the background, chosen by kind, and every kind goes through runInit.
 * callback holds a LoadingProgress for kinds 0 and 1 and an ExpansionSource for kind 2. For kind
 * 2, context must be an Activity, because its progress update shows a toast. Kinds 0 and 1 report
 * to the progress when done, kind 2 ends with the default onPostExecute, and a cancelled task only
 * calls logDone.
 */
package app.reader;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import android.os.AsyncTask;
import android.support.v4.media.AppHelpers;
import android.util.Log;
import app.database.MobileDatabaseStore;
import app.database.MtbDatabaseStore;
import app.database.ReciterCatalog;
import app.ui.entity.DatabaseManager;
import app.expansion.ExpansionSource;
import app.quran.position.MarkTable;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

// Kind 0 opens the base database, kind 1 builds the search table, kind 2 preloads the current page.
public final class LoadTask extends AsyncTask
{
	public final int kind;

	public final PlaybackController controller;

	public final Context context;

	public final Object callback;

	public final void onCancelled(Object result)
	{
		switch (kind)
		{
			case 0:
				logDone();
				return;

			case 1:
				logDone();
				return;

			default:
				logDone();
				return;
		}
	}

	public final void runInit()
	{
		switch (kind)
		{
			case 0:
			{
				AppHelpers.info("Controller", "Init: BaseDb: Run");
				MobileDatabaseStore store;
				// The class lock makes concurrent tasks share one MobileDatabaseStore, which is
				// built from the application context rather than from the one passed in.
				synchronized (MobileDatabaseStore.class)
				{
					if (MobileDatabaseStore.instance == null)
					{
						MobileDatabaseStore.instance = new MobileDatabaseStore(context.getApplicationContext());
					}
					store = MobileDatabaseStore.instance;
				}
				store.helper.getWritableDatabase();
				return;
			}

			case 1:
				AppHelpers.info("Controller", "Init: SearchMtb: Run");
				try
				{
					MtbDatabaseStore.getInstance(context).helper.getWritableDatabase();
					// The existing row count decides whether the table is built at all.
					int count = DatabaseManager.getInstance().count(new MarkTable());
					// An empty table is filled from the data files m0 to m29.
					if (count == 0)
					{
						String line = null;
						int fileIndex = 0;
						// The first failing file ends the loading through the catch, which empties
						// the table again so that a later start fills it whole (a non-empty table is
						// not filled again).
						while (fileIndex < 30)
						{
							InputStream stream = null;
							try
							{
								Uri uri = AppHelpers.dataUri("m" + fileIndex, "", 6, null, context);
								AppHelpers.info("Controller",
										"Init: SearchMtb: loading file " + fileIndex + " " + uri);
								stream = AppHelpers.openUri(uri, context);
								if (stream != null)
								{
									// Each file is read as UTF-8, with one record per line.
									BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
									MarkTable entry = new MarkTable();
									int lineIndex = 0;
									while (true)
									{
										line = reader.readLine();
										if (line == null)
										{
											break;
										}
										// The pattern splits on a literal |, so 12|abc gives link
										// 12 and marks abc. A line without | has no second part
										// and throws into the catch.
										String[] parts = TextUtils.split(line, "\\|");
										String first = parts[0];
										String second = parts[1];
										// The one entry object is reused for every line, and its
										// id is cleared before each save.
										entry.idColumn.setValue(null);
										entry.linkColumn.setValue(first);
										entry.marksColumn.setValue(second);
										DatabaseManager.getInstance().save(entry, false);
										// Progress is published on the first line of each file and
										// on every tenth line after it.
										if (lineIndex % 10 == 0)
										{
											publishProgress(new Void[0]);
										}
										lineIndex++;
									}
									stream.close();
								}
								else
								{
									// A file that cannot be opened is only logged. fileIndex still
									// advances, so the loop moves on without emptying the table.
									AppHelpers.error("Controller",
											"Init: SearchMtb: unable to read data ");
								}
								fileIndex++;
							}
							catch (Exception e)
							{
								// The logged message is the last line read, or null if the failure
								// came before any line.
								AppHelpers.log(Log.ERROR, "Controller", line, e);
								if (stream != null)
								{
									stream.close();
								}
								DatabaseManager.getInstance().delete(new MarkTable(), true);
								return;
							}
						}
						return;
					}
					AppHelpers.info("Controller", "Init: SearchMtb: found " + count);
				}
				catch (Throwable e)
				{
					// Errors outside the per-file loop, such as opening the database or counting,
					// are only logged.
					AppHelpers.log(Log.ERROR, "Controller", "mtb", e);
				}
				return;

			default:
				try
				{
					PlaybackController current = controller;
					// Loads the data for the controller's current page, then publishes once so
					// that the UI thread shows the loading toast.
					current.loadPageData(current.currentPage);
					publishProgress(new Void[0]);
					ReciterCatalog.getInstance();
				}
				catch (Exception e)
				{
					// The callback's string form is joined into the error message.
					AppHelpers.log(Log.ERROR, "Controller", "Unable to preload reciter " + (ExpansionSource) callback, e);
				}
				return;
		}
	}

	public final void notifyDone(Void result)
	{
		LoadingProgress progress = (LoadingProgress) callback;
		switch (kind)
		{
			case 0:
				if (progress != null)
				{
					progress.postProgress(100, "Database mobile loaded");
					progress.onStepComplete();
				}
				logDone();
				return;

			// Only kind 1 reaches this branch, since kind 2 never calls notifyDone. It completes
			// the step before posting 10 with the build label.
			default:
				if (progress != null)
				{
					progress.onStepComplete();
					progress.postProgress(10, "DatabaseMutashabihat build");
				}
				logDone();
				return;
		}
	}

	public final void reportProgress(Void... values)
	{
		switch (kind)
		{
			case 0:
				super.onProgressUpdate(values);
				return;

			case 1:
			{
				super.onProgressUpdate(values);
				LoadingProgress progress = (LoadingProgress) callback;
				if (progress != null)
				{
					// Each publish posts the same value of 30, so it signals activity rather than
					// how far the build has gone.
					progress.postProgress(30, "Building DatabaseMutashabihat");
				}
				return;
			}

			default:
				// Runs on the UI thread and names the ExpansionSource title in the toast.
				AppHelpers.toastInfo((Activity) context, "Loading " + ((ExpansionSource) callback).title);
				return;
		}
	}

	public final Object doInBackground(Object[] params)
	{
		switch (kind)
		{
			case 0:
				runInit();
				return null;

			case 1:
				runInit();
				return null;

			default:
				runInit();
				return null;
		}
	}

	public final void logDone()
	{
		switch (kind)
		{
			case 0:
				AppHelpers.info("Controller", "Init: BaseDb: Done");
				return;

			case 1:
				AppHelpers.info("Controller", "Init: SearchMtb: Done");
				return;

			// Kind 2 logs nothing when done.
			default:
				return;
		}
	}

	public final void onPostExecute(Object result)
	{
		switch (kind)
		{
			case 0:
				notifyDone((Void) result);
				return;

			case 1:
				notifyDone((Void) result);
				return;

			default:
				super.onPostExecute(result);
				return;
		}
	}

	public final void onProgressUpdate(Object[] values)
	{
		switch (kind)
		{
			case 0:
				reportProgress((Void[]) values);
				return;

			case 1:
				reportProgress((Void[]) values);
				return;

			default:
				reportProgress((Void[]) values);
				return;
		}
	}

	/**
	 * kind picks the step and decides which type callback must hold.
	 */
	public LoadTask(PlaybackController controller, Context context, Object callback, int kind)
	{
		this.kind = kind;
		this.controller = controller;
		this.context = context;
		this.callback = callback;
	}
}
