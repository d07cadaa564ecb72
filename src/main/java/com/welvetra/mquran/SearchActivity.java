/*
 * Runs the search screen: it waits until the playback controller has loaded its data, then builds
 * the layout and fills the query box from an optional phrase position. Searches are run by handing
 * a cursor of terms to a result adapter, and the terms come from a search intent, from speech
 * recognition or from the search buttons. showData sets dataReady, and onCreateOptionsMenu only
 * inflates the menu, with its translation spinner and voice item, once that flag is set. The
 * database helper inside dictionaryHelper is shared with the result adapter and closed in
 * onDestroy.
 */
package com.welvetra.mquran;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import app.bookmark.BookmarkAdapter;
import app.bookmark.BookmarkItem;

import app.database.AccentTable;
import app.database.AppPreferences;
import app.database.BaseTextSchema;
import app.database.DictionaryDatabase;
import app.database.TranslationTextSchema;

import app.expansion.ExpansionStorage;

import app.quran.position.PhrasePosition;
import app.quran.position.Position;

import app.reader.MutashabihatClickListener;
import app.reader.LicenseResultPolicy;
import app.reader.PlaybackController;
import app.reader.SearchClickListener;

import app.schema.Column;

import app.search.SearchResultAdapter;

import ui.TranslationSelectListener;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity {
	
	/**
	 * Replaced by a new adapter on every showResults call; the previous one is simply dropped.
	 */
	public SearchResultAdapter resultAdapter;
	public ExpandableListView output;
	public EditText searchInput;
	public String currentQuery;
	/**
	 * Stays null when no font could be loaded, so the input box and Quran results then use the
	 * default face.
	 */
	public Typeface typeface;
	public Typeface customFont;
	public BookmarkAdapter translationAdapter;
	
	/**
	 * Built with the activity as context; its helper is the database that lookupPhrase queries and
	 * onDestroy closes.
	 */
	public final AccentTable dictionaryHelper = new AccentTable(this, null);

	/**
	 * Runs a full-text MATCH of the position's text against the position column of dictionary's
	 * table. It returns searchColumn's value from the first matching row, or null when the
	 * database is still being created, no cursor came back or nothing matched. searchColumn must
	 * be one of the four selected columns, because getColumnIndex only finds names listed in the
	 * SELECT.
	 */
	static public String lookupPhrase(Position phrase, BaseTextSchema dictionary, 
			AccentTable dictionaryHelper, Column searchColumn) {
		
		// Text of the phrase position to match
		String locs = phrase.toText();

		DictionaryDatabase helper = dictionaryHelper.helper;
		
		Cursor cursor = null;
		
		// While the helper reports it is creating the database, no query is made and the method
		// returns null.
		if (!helper.creating) {
			// Initialize Queries
	
			BaseTextSchema baseText = BaseTextSchema.INSTANCE;
			
			// Column names come from BaseTextSchema.INSTANCE while the table comes from the
			// dictionary argument, so that table must have these columns.
			String basicQueryMuta = "SELECT rowid as _id," + baseText.normalizedColumn + "," + baseText.contentsColumn + "," + baseText.positionColumn;
			String fromMuta = " from " + dictionary.tableName();
			String whereMuta = " where " + baseText.positionColumn + " MATCH ?;";
			String mutaQuery = basicQueryMuta + fromMuta + whereMuta;
	
			SQLiteDatabase db = helper.getReadableDatabase();
	
			cursor = db.rawQuery(mutaQuery, new String[] { String.valueOf(locs) });
			if (cursor == null)
			{
				android.support.v4.media.AppHelpers.error("DictionaryDatabase", "No cursor defined");
			} else if (!cursor.moveToFirst()) {
				android.support.v4.media.AppHelpers.error("DictionaryDatabase", "No match");
				cursor.close();
				cursor = null;
			}
		}
		
		if (cursor == null) return null;
		// Only the first matching row is read, even when several rows match.
		String text = cursor.getString(cursor.getColumnIndex(searchColumn.name));
		cursor.close();
		return text;
	}

	/**
	 * The phrase extra is optional; without it the screen opens without a looked-up phrase.
	 */
	public static void startSearch(Activity context, PhrasePosition phrasePosition) {
		
		android.support.v4.media.AppHelpers.debug("SEARCH", "Start searhc with link " + phrasePosition);
		Intent i_search = new Intent(context, SearchActivity.class);
		if (phrasePosition != null)
			i_search.putExtra("CHAPTER_PHRASE", phrasePosition);
		context.startActivity(i_search);
		
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Recognition that is cancelled may return no data at all, so nothing is read then.
		if (data == null)
			return;
		
		// 5 is the request code passed to startActivityForResult in onOptionsItemSelected.
		if (requestCode == 5 && resultCode == RESULT_OK) {
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			
			if (matches.size() > 0)
				searchInput.setText(matches.get(0));
			// Every recognised alternative becomes a term of its own, so three hypotheses give
			// three rows in the result cursor, while only the first is shown in the box.
			showResults(matches.toArray(new String[0]), true);
		}

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// The preferences, the expansion data and the search database are read only once the
		// controller has loaded them.
		if (!PlaybackController.getInstance().initialized)
			PlaybackController.getInstance().initialize(this, false, null, new LicenseResultPolicy(0) {
				@Override
				public void onStorageReady() {
					// Until this callback runs, setContentView has not been called, so output and
					// searchInput are still null.
					showData();
				}
			});
		else
			showData();
	}

	public boolean dataReady;

	public final void showData() {
		dataReady = true;
		// Makes onCreateOptionsMenu run again, now that dataReady is true, so the full menu
		// appears.
		invalidateOptionsMenu();

		// The fullscreen flag is applied before setContentView builds the layout.
		if (AppPreferences.getInstance()
				.getBoolean("useFullScreenOnNavigation", false))
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setTitle(R.string.search);
		
		setContentView(R.layout.searchresult);

		// Initialize the typeface
		String font = AppPreferences.getInstance().getString("arabicFont");

		// Default font for API >= 18
		if (Build.VERSION.SDK_INT >= 18) {
			// From API 18 an empty preference falls back to the bundled font; on older releases an
			// empty preference leaves customFont null.
			if (font == null || font.length() == 0) font = "UthmanicHafs1Ver09b.ttf";
		}

		if (font != null && font.trim().length() > 0) {
			String fontPath = "fonts/" + font;
			// A font that is missing or can't be read is ignored, and customFont keeps its earlier
			// value.
			try {
				customFont = Typeface.createFromAsset(getAssets(), fontPath);
			} catch (Exception e) {
			}
		}
		
		typeface = customFont;

		output = (ExpandableListView) findViewById(R.id.searchResultList);
		
		output.setOnChildClickListener(new MutashabihatClickListener(this, 1));
		
		/** The source phrase for referencing */
		Position extra = (Position) getIntent().getParcelableExtra("CHAPTER_PHRASE");
		
		searchInput = (EditText) findViewById(R.id.searchContent);
		ImageButton searchButton = (ImageButton) findViewById(R.id.searchButton);
		// The three buttons share SearchClickListener and are told apart by the index 0, 1 or 2.
		searchButton.setOnClickListener(new SearchClickListener(this, 0));
		ImageButton cancelSearchButton = (ImageButton) findViewById(R.id.clearSearchButton);
		cancelSearchButton.setOnClickListener(new SearchClickListener(this, 1));
		ImageButton translationSearchButton = (ImageButton) findViewById(R.id.searchButtonTransl);
		translationSearchButton.setOnClickListener(new SearchClickListener(this, 2));

		typeface = customFont;
    	searchInput.setText(currentQuery);
    	searchInput.setTypeface(typeface, Typeface.NORMAL);
    	// getTextSize gives the Arabic text size in px, so it is set as px, as in the results;
    	// read as sp it would be scaled twice on any screen whose density is not 1.
    	searchInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppPreferences.getInstance().getTextSize());
		currentQuery = "مالك";
		
		// When a phrase position was passed, the normalized text of its matching row replaces both
		// the box content and currentQuery.
		if (extra != null) {
			BaseTextSchema dictionary = BaseTextSchema.INSTANCE;
			String phraseResult = lookupPhrase(extra, dictionary, dictionaryHelper, dictionary.normalizedColumn);
		
			if (phraseResult != null) {
				searchInput.setText(phraseResult);
				currentQuery = phraseResult;
			}
		}
    	
		Intent queryIntent = getIntent();
		// A launch with ACTION_SEARCH runs the SearchManager query at once as a Quran search.
		if (Intent.ACTION_SEARCH.equals(queryIntent.getAction())) {
			showResults(new String[] { queryIntent.getStringExtra(SearchManager.QUERY) }, true);
		}
	}


	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// The translation list needs the loaded preferences and expansion data.
		if (!dataReady)
			return super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.search_activity_menu, menu);
		
		MenuItem translationMenuItem = menu.findItem(R.id.menuTranslation);		
		
		Spinner translationSpin = (Spinner) translationMenuItem.getActionView();
		
		ArrayList<BookmarkItem> tilist = new ArrayList<BookmarkItem>();
		
		int currentIndex = -1, i = 0;

		
		ExpansionStorage storage = ExpansionStorage.getInstance(this);
		
		for (String k : storage.getDefaultTranslations()) {
			
			int drawable;
			int backgroundColor;
			
			// Order matters: "en.t" is tested before "en", because any key starting with "en.t"
			// also starts with "en" and would otherwise get the third icon.
			if (k.startsWith("fr")) { 
				drawable = R.drawable.ic_menu_translation_fr;
				backgroundColor = 0xff8aa2d3;
			} else if (k.startsWith("en.t")) {
				drawable = R.drawable.ic_menu_translation_tr;
				backgroundColor = 0xff8888d3;
			} else if (k.startsWith("en")) {
				drawable = R.drawable.ic_menu_translation_en;
				backgroundColor = 0xff69b1d3;
			} else {
				drawable = R.drawable.ic_menu_translation;
				backgroundColor = Color.TRANSPARENT;
			}

			// The stored translation is matched case-insensitively; if no key matches,
			// currentIndex stays -1 and the spinner keeps its first entry.
			if (k.equalsIgnoreCase(AppPreferences.getInstance().getString("dbtranslater"))) currentIndex = i;

			// The key's hashCode serves as the item id, so two keys with equal hashes would share
			// an id.
			BookmarkItem item = new BookmarkItem(k.hashCode(), k, drawable, backgroundColor, null);
			item.backgroundColor = backgroundColor;
			tilist.add(item);
			i++;
		}

		translationAdapter = new BookmarkAdapter(getApplicationContext(), tilist, 1);
		
		translationSpin.setAdapter(translationAdapter);
		
		if (currentIndex != -1) translationSpin.setSelection(currentIndex);
		
		translationSpin.setOnItemSelectedListener(new TranslationSelectListener(4, this));		
		
		PackageManager pm = getPackageManager();
		// The voice item is hidden when no installed activity handles the speech recognition
		// intent.
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() == 0) {
			menu.findItem(R.id.vocalSearch).setVisible(false);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		try {
			dictionaryHelper.helper.close();
		} catch (Exception ignore) {}
	}

	@Override
	public final void onNewIntent(Intent i) {
		super.onNewIntent(i);
		// The new intent replaces the old one, so later getIntent calls see the latest query.
		setIntent(i);
		if (Intent.ACTION_SEARCH.equals(i.getAction()))
			showResults(new String[] { i.getStringExtra(SearchManager.QUERY) }, true);
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.vocalSearch:
			Intent intent = new Intent(
					RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName()); //$NON-NLS-1$
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
		            "ar-EG");
			// Checked again at click time, because the recognizer may have been removed since the
			// menu was built.
			if (android.support.v4.media.AppHelpers.hasActivityFor(this, intent)) {
				startActivityForResult(intent, 5);
			} else {
				android.support.v4.media.AppHelpers.toastWarning(this, R.string.please_install_google_speech_recognizer);
			}
			return true;
		}
		// Items not handled here return false, so normal menu processing continues.
		return false;
	}

	// The function that should be called to start search
	public final void showResults(String[] terms, boolean isQuran) {
		
		final String field = BaseTextSchema.INSTANCE.entryColumn.name;

		final String[] COLUMNS = { "_ID", field, "TABLE" };
		final MatrixCursor tableResultsCursor = new MatrixCursor(COLUMNS);

		int id = 0;
		
		// Start searching
		if (isQuran) {
			for (String t : terms) {
				tableResultsCursor.addRow(new Object[] { id++, t, BaseTextSchema.INSTANCE.tableName() });
			}
		}
		
		if (!isQuran) {
	        for (String t : terms) {
	        	tableResultsCursor.addRow(new Object[] { id++, t, TranslationTextSchema.INSTANCE.tableName() });
	        }
			
		}
		
		findViewById(R.id.searchInfo).setVisibility(View.GONE);
		
		Typeface fp = null;
		
		// Translation results get a null typeface, so the adapter receives no Arabic font for
		// them.
		if (isQuran) fp = typeface;
		
		BaseTextSchema dictionary = BaseTextSchema.INSTANCE;
		// Display results
		resultAdapter = new SearchResultAdapter(dictionaryHelper, tableResultsCursor, this, fp);
		output.setVisibility(View.VISIBLE);
		output.setAdapter(resultAdapter);
		
	}

}
