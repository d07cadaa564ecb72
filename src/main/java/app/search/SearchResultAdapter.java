/*
 * Adapts search results to an ExpandableListView in one of two modes fixed by the constructor:
 * repeated phrases, where each group's children come from a map the caller supplies, or
 * dictionary, where each group's children are fetched by an SQL query against a dictionary table.
 * CursorTreeAdapter calls newGroupView and bindGroupView for group rows, getChildrenCursor to
 * obtain each group's child rows, then newChildView and bindChildView for every child. The kind
 * field steers every one of these switches. Child rows show colored text plus a "Sura/Aya/Para"
 * location line. applyColorMarkers turns an encoded marker string into colored spans for phrase
 * mode.
 */
package app.search;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.database.AccentTable;
import app.database.AppPreferences;
import app.database.BaseTextSchema;
import app.database.DictionaryDatabase;
import app.net.ExpansionIndex;
import app.quran.position.PhrasePosition;
import app.quran.position.Position;
import app.quran.position.QuarterPosition;
import app.reader.PlaybackController;
import app.reader.TextItem;
import webview.ShadowTypefaceSpan;

import com.welvetra.mquran.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The adapter for the list of results
 */
public final class SearchResultAdapter extends CursorTreeAdapter {

	// 0 = repeated phrases, 1 = dictionary
	public final int kind;

	/**
	 * Holds the AccentTable in dictionary mode, and getChildrenCursor casts it back to that type.
	 * Phrase mode stores an empty HashMap here instead.
	 */
	public final Object dictionary;
	/**
	 * When non-null, text uses this typeface at the preference text size. When null, rows fall
	 * back to the default typeface at a fixed sp size.
	 */
	public final Typeface typeface;
	public final LayoutInflater inflater;

	// Repeated phrases: group key to cursor; dictionary: cursor hash to entry
	public final Map childCursors;
	
	
	/**
	 * Repeated phrases list compatible with an {@link ExpandableListView}
	 */
	public SearchResultAdapter(MatrixCursor cursor, Context context, Typeface typeface, Map<String, ? extends Cursor> chapters) {
		// Phrase mode: the map's keys are the REPETITIONS values of the group rows, and its values
		// are the cursors holding each group's children.
		super(cursor, context);

		kind = 0;
		
		dictionary = new HashMap<String, Cursor>();

		this.typeface = typeface;

		inflater = LayoutInflater.from(context);
		
		// A group whose REPETITIONS value has no entry in this map gets a null children cursor.
		childCursors = chapters;
	}
	
	
	/**
	 * Dictionary based list compatible with an {@link ExpandableListView}
	 */
	public SearchResultAdapter(AccentTable dictionary, MatrixCursor cursor, Context context, Typeface typeface) {
		super(cursor, context);

		kind = 1;
		
		// Filled by getChildrenCursor, which maps each returned child cursor's hashCode to the
		// entry it was queried for.
		childCursors = new HashMap<Integer, String>();
		this.dictionary = dictionary;

		this.typeface = typeface;

		inflater = LayoutInflater.from(context);
	}
	
	
	@Override
	public final void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
		switch (kind) {
			
		case 0: // Normal search
			// MARKER uses the "start x length x code" format read by applyColorMarkers.
			Spanned quote = applyColorMarkers(cursor.getString(cursor.getColumnIndex("PHRASE")), cursor.getString(cursor.getColumnIndex("MARKER")));
			// The cast assumes that every LINK value parses to a phrase position.
			PhrasePosition phrase = (PhrasePosition) Position.parse(cursor.getString(cursor.getColumnIndex("LINK")));

			TextView title = (TextView) view.findViewById(R.id.searchresultListItemContent);
			if (typeface != null) {
				title.setTypeface(typeface, Typeface.BOLD);
				// A custom typeface is drawn bold at the user's text size. The fallback uses 13sp
				// converted to pixels.
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppPreferences.getInstance().getTextSize());
				title.setText(quote);
			} else {
				title.setTypeface(Typeface.DEFAULT);
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, PlaybackController.getInstance().spToPx(13));
				title.setText(quote);
			}
			// The view carries the parsed position as its tag, so code holding only the view can
			// recover the verse.
			view.setTag(phrase);

			TextView info = (TextView) view.findViewById(R.id.searchresultListItemPosition);
			// locate returns two values, which together give the quarter shown after "Para".
			Integer[] positions = PlaybackController.getInstance().quranData.locate(phrase.chapter, phrase.verse);
			QuarterPosition quarterPosition = Position.ofQuarter(positions[0], positions[1]);
			// For example, chapter 2, verse 255 gives "Sura 2 Aya 255      Para " followed by the
			// quarter label.
			info.setText("Sura " + phrase.chapter + " Aya "
					+ phrase.verse + "      Para "
					+ quarterPosition.label());

			break;
			
		default: // Result when using the dictionary
			int offset1;

			phrase = (PhrasePosition) Position.parse(cursor
					.getString(cursor.getColumnIndex(BaseTextSchema.INSTANCE.positionColumn
							.name)));

			// Get the values from the cursor
			TextView textView = (TextView) view
					.findViewById(R.id.searchresultListItemContent);
			// The display text, its normalized and phonetic forms, and the entry strings all come
			// from the same child row. getChildrenCursor selects the two entry values as
			// constants.
			String text = cursor.getString(cursor.getColumnIndex(BaseTextSchema.INSTANCE.contentsColumn
					.name));
			Spannable line = new SpannableString(text);

			String normalized = cursor.getString(cursor
					.getColumnIndex(BaseTextSchema.INSTANCE.normalizedColumn.name));
			String phonetic = cursor.getString(cursor
					.getColumnIndex(BaseTextSchema.INSTANCE.phoneticColumn.name));
			String entry = cursor.getString(cursor.getColumnIndex(BaseTextSchema.INSTANCE.entryColumn
					.name));
			String entryPhonetic = cursor.getString(cursor.getColumnIndex(BaseTextSchema.INSTANCE.entryPhoneticColumn
					.name));

			// Determine words
			String[] nWords = android.text.TextUtils.split(normalized, " ");
			// Highlight offsets are summed from tWords while matches are found in nWords or
			// pWords, so the three arrays are assumed to line up word for word.
			String[] tWords = android.text.TextUtils.split(text, " ");
			String[] pWords = phonetic != null ? android.text.TextUtils.split(
					phonetic, " ") : null;
			// A null phonetic column becomes an empty array, so the phonetic loop below does
			// nothing.
			if (pWords == null) {
				pWords = new String[0];
			}

			ForegroundColorSpan span;
			int offset;
			int length;

			// Colorize the entry words if found
			if (entry.length() > 0) {
				// For each normalized word containing the entry, the span starts at word i-1 when
				// i > 1, and otherwise at word i. Its end is the start offset plus the length of
				// word i, plus the length of word i+1 and one space when such a word exists.
				// Example: for text "a bb ccc dd" with a match at i=2, the offset is 2 and the end
				// is 2+3+2+1 = 8.
				for (int i = 0; i < nWords.length; i++) {
					// An index past the end of an array, or a span beyond the text, throws here.
					// The exception is logged, so only that word's highlight is skipped.
					try {
						offset1 = nWords[i].indexOf(entry);
						if (offset1 == -1) {
							continue;
						}
						// The text block is from -some words- to current
						// entry -maybe some words...-
						offset = 0;
						// 2nd word, get 1 word before
						// First word, only current entry matter
						int index;
						if (i > 1) {
							index = i - 1;
						} else {
							index = i;
						}
						for (int j = 0; j < index; j++) {
							offset += tWords[j].length() + 1;
							// Don't forget spaces
						}
						length = tWords[i].length() + offset;
						// Add 1 word after...
						if (i + 1 < nWords.length) {
							length += tWords[i + 1].length() + 1;
						}

						span = new ForegroundColorSpan(Color.RED);
						line.setSpan(span, offset, length,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					} catch (Exception e) {
						android.support.v4.media.AppHelpers.log(6, "LISTADAPTER", "Build text", e);
					}
				}
			}
			// Same for phonetics
			if (entryPhonetic.length() > 0) {
				// The phonetic pass starts its span the same way but extends up to four following
				// words. The bound comes from the pWords count, while the lengths are read from
				// tWords.
				for (int i = 0; i < pWords.length; i++) {
					try {
						offset1 = pWords[i].indexOf(entryPhonetic);
						if (offset1 == -1) {
							continue;
						}
						// The text block is from -some words- to current
						// entry -maybe some words...-
						offset = 0;
						int index;
						if (i > 1) {
							index = i - 1;
						} else {
							index = i;
						}
						for (int j = 0; j < index; j++) {
							offset += tWords[j].length() + 1;
							// Don't forget spaces
						}
						length = tWords[i].length() + offset;
						// Add up to 4 words after...
						if (i + 1 < pWords.length) {
							length += tWords[i + 1].length() + 1;
						}
						if (i + 2 < pWords.length) {
							length += tWords[i + 2].length() + 1;
						}
						if (i + 3 < pWords.length) {
							length += tWords[i + 3].length() + 1;
						}
						if (i + 4 < pWords.length) {
							length += tWords[i + 4].length() + 1;
						}

						span = new ForegroundColorSpan(Color.RED);

						line.setSpan(span, offset, length,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					} catch (Exception e) {
						android.support.v4.media.AppHelpers.log(6, "LISTADAPTER", "Build text", e);
					}
				}
			}

			// Create spannable shadow for text
			if (typeface != null) {
				// The shadow uses a 2dp radius and a 1dp offset, converted to pixels for this
				// screen.
				float radius = TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources()
								.getDisplayMetrics());
				float dx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						1, context.getResources().getDisplayMetrics());
				ShadowTypefaceSpan span1 = new ShadowTypefaceSpan(typeface, radius, dx);
				SpannableStringBuilder sb = new SpannableStringBuilder(line);
				// SPAN_EXCLUSIVE_INCLUSIVE covers the whole text, and the red spans already on the
				// copied text are kept underneath.
				sb.setSpan(span1, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

				textView.setTypeface(typeface, Typeface.NORMAL);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppPreferences.getInstance().getTextSize());
				textView.setText(sb);
			} else {
				textView.setTypeface(Typeface.DEFAULT);
				// The dictionary fallback size is 14sp, against 13sp for phrase rows.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PlaybackController.getInstance().spToPx(14));
				textView.setText(line);
			}
			view.setTag(phrase);

			TextView info1 = (TextView) view.findViewById(R.id.searchresultListItemPosition);
			Integer[] positions1 = PlaybackController.getInstance().quranData.locate(phrase.chapter, phrase.verse);
			QuarterPosition quarterPosition1 = Position.ofQuarter(positions1[0], positions1[1]);
			info1.setText("Sura " + phrase.chapter + " Aya "
					+ phrase.verse + "      Para "
					+ quarterPosition1.label());
			
		}
		
	}

	
	@Override
	public final void bindGroupView(View view, Context context, Cursor cursor,
			boolean isExpanded) {

		TextView text;
		
		switch (kind) {
		
		case 0: // Normal search
			// The lookup may return null, and then the row is left unbound.
			text = (TextView) view.findViewById(R.id.searchresultListGroup);
			if (text != null) {
				text.setText(applyColorMarkers(cursor.getString(cursor.getColumnIndex("PHRASE")), cursor.getString(cursor.getColumnIndex("MARKER"))));
				text.setVisibility(View.VISIBLE);

				if (typeface != null) {
					text.setTypeface(typeface, Typeface.BOLD);
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppPreferences.getInstance().getTextSize());
				} else {
					text.setTypeface(Typeface.DEFAULT);
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX, PlaybackController.getInstance().spToPx(13));
				}
			}
			break;
		
		default: // Dictionary
			text = (TextView) view
					.findViewById(R.id.searchresultListGroup);
			if (text != null) {
				// The group title is the entry followed by its child count in parentheses. For
				// example, "salam" with 3 children becomes "salam (3)".
				int count = getChildrenCount(cursor.getPosition());
				String title = cursor.getString(cursor.getColumnIndex(BaseTextSchema.INSTANCE.entryColumn.name)) + " ("
						+ count + ")";
				text.setText(title);

				// With a single group, the header is hidden. newGroupView has already expanded
				// that group, so only its children show.
				if (cursor.getCount() <= 1) {
					text.setVisibility(View.GONE);
				} else {
					text.setVisibility(View.VISIBLE);
				}
				if (typeface != null) {
					text.setTypeface(typeface, Typeface.BOLD);
					// Dictionary headers use 80% of the preference text size, so they read smaller
					// than the child text.
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppPreferences.getInstance().getTextSize() * 0.8f);
				} else {
					text.setTypeface(Typeface.DEFAULT);
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX, PlaybackController.getInstance().spToPx(13));
				}
			}
			break;
			
		}
	}

	
	@Override
	public final Cursor getChildrenCursor(Cursor cursor) {
		
		switch (kind) {
		case 0: // Normal search
			// Phrase mode does no querying; it looks the group up in the constructor's map.
			return (Cursor) childCursors.get(cursor.getString(cursor.getColumnIndex("REPETITIONS")));
		default: // Result when using the dictionary
			break;
		}
		
		// The group row supplies the entry to search for and the name of the dictionary table to
		// search.
		String entry = cursor.getString(cursor.getColumnIndex(BaseTextSchema.INSTANCE.entryColumn.name));
		String table = cursor.getString(cursor.getColumnIndex("TABLE"));
		AccentTable accentTable = (AccentTable) dictionary;

		// Find the dictionary table of this group
		ExpansionIndex dictionaryTable = null;
		// Table names are compared without regard to case, and the first match in
		// DictionaryDatabase.TABLES wins.
		for (ExpansionIndex candidate : DictionaryDatabase.TABLES) {
			if (candidate.tableName().equalsIgnoreCase(table)) {
				dictionaryTable = candidate;
				break;
			}
		}

		DictionaryDatabase database = accentTable.helper;
		Cursor child;
		// A database still being built yields no children instead of querying.
		if (database.creating) {
			child = null;
		} else {
			// Replace accented forms
			String replaced;
			if (entry == null) {
				replaced = null;
			} else {
				replaced = entry;
				// Each mapping is applied in list order as a regex replaceAll, with label as the
				// pattern and text as the replacement.
				for (TextItem rule : AccentTable.ACCENT_MAPPINGS) {
					replaced = replaced.replaceAll(rule.label, rule.text);
				}
			}
			String query = replaced.toLowerCase();

			// Build the phonetic key of every word
			StringBuffer phoneticQuery = new StringBuffer();
			// StringTokenizer splits on whitespace by default, so each token is a single non-blank
			// word.
			StringTokenizer tokenizer = new StringTokenizer(query);
			while (tokenizer.hasMoreTokens()) {
				String word = tokenizer.nextToken();
				String key = "";
				// Words of one character skip key building and keep the empty key. They still pass
				// through the separator step below.
				if (word != null && !"".equalsIgnoreCase(word) && !" ".equalsIgnoreCase(word) && word.length() != 1) {
					String upper = word.toUpperCase(Locale.ENGLISH);
					// Hyphens, ampersands, apostrophes, periods and commas are removed before
					// diacritics are stripped.
					String[] removals = {"\\-", "[&]", "\\'", "\\.", "[\\,]"};
					for (int i = 0; i < 5; i++) {
						upper = upper.replaceAll(removals[i], "");
					}

					// Strip diacritics
					String plain;
					if (upper == null) {
						plain = null;
					} else {
						StringBuilder builder = new StringBuilder();
						int upperLength = upper.length();
						for (int i = 0; i < upperLength; i++) {
							char character = upper.charAt(i);
							// Each character found in the first string is replaced by the
							// character at the same index in the second string. Characters not
							// listed are kept unchanged.
							int accentIndex = "\u00c0\u00e0\u00c8\u00e8\u00cc\u00ec\u00d2\u00f2\u00d9\u00f9\u00c1\u00e1\u00c9\u00e9\u00cd\u00ed\u00d3\u00f3\u00da\u00fa\u00dd\u00fd\u00c2\u00e2\u00ca\u00ea\u00ce\u00ee\u00d4\u00f4\u00db\u00fb\u0176\u0177\u00c3\u00e3\u00d5\u00f5\u00d1\u00f1\u00c4\u00e4\u00cb\u00eb\u00cf\u00ef\u00d6\u00f6\u00dc\u00fc\u0178\u00ff\u00c5\u00e5\u00c7\u00e7\u0150\u0151\u0170\u0171"
									.indexOf(character);
							if (accentIndex > -1) {
								builder.append("AaEeIiOoUuAaEeIiOoUuYyAaEeIiOoUuYyAaOoNnAaEeIiOoUuYyAaCcOoUu"
										.charAt(accentIndex));
							} else {
								builder.append(character);
							}
						}
						plain = builder.toString();
					}

					// For example, "theater" becomes "ZEATER" here. Its first letter is Z, and
					// dropping vowels gives the key "ZTR".
					String compact = plain.replaceAll("\\s+", "").replace("TH", "Z");
					// The first letter is taken before vowels are dropped, so a leading vowel
					// survives in the key. A word of punctuation only is empty here.
					String first = compact.length() == 0 ? "" : compact.substring(0, 1);
					// Drop vowels, keep a leading one
					String consonants = compact.replaceAll("A", "").replaceAll("E", "").replaceAll("I", "")
							.replaceAll("O", "").replaceAll("U", "").replaceAll("\\s{2,}\\b", " ");
					// A leading vowel is put back in front. For example, "amen" has its vowels
					// dropped to "MN" and becomes "AMN".
					if (first.equalsIgnoreCase("E") || first.equalsIgnoreCase("A") || first.equalsIgnoreCase("O")
							|| first.equalsIgnoreCase("I") || first.equalsIgnoreCase("U")) {
						consonants = first + consonants;
					}
					key = consonants.toUpperCase();

					// Collapse letter groups to their first letter
					String[] groups = android.support.v4.media.AppHelpers.doubledConsonants;
					// Only the first 21 entries are read. Each group present in the key is
					// replaced everywhere by its first letter, applied in array order.
					for (int i = 0; i < 21; i++) {
						String group = groups[i];
						if (key.contains(group)) {
							key = key.replace(group, group.substring(0, 1));
						}
					}

					// Keep the first and last 3 letters of long keys
					int keyLength = key.length();
					if (keyLength > 6) {
						// For example, the 8-letter key "ABCDEFGH" becomes "ABC" + "FGH" =
						// "ABCFGH".
						key = key.substring(0, 3) + key.substring(keyLength - 3, keyLength);
					}
				}
				// A space goes in only once the buffer is non-empty, so a leading empty key adds
				// nothing while a later one adds a space. For example, keys "", "X", "" give "X ".
				if (phoneticQuery.length() > 0) {
					phoneticQuery.append(" ");
				}
				phoneticQuery.append(key);
			}

			BaseTextSchema schema = BaseTextSchema.INSTANCE;
			// The two "? as" placeholders copy the query and its phonetic key into every row.
			// bindChildView reads them back as the entry and entry phonetic values used for
			// highlighting.
			String sql = "SELECT rowid as _id," + schema.normalizedColumn + "," + schema.contentsColumn + ","
					+ schema.phoneticColumn + "," + schema.positionColumn + ",? as " + schema.entryColumn
					+ ",? as " + schema.entryPhoneticColumn + " from " + dictionaryTable.tableName()
					+ " where " + schema.normalizedColumn + " LIKE ? or " + schema.phoneticColumn + " LIKE ?;";
			// The arguments follow placeholder order: the two selected constants come first, then
			// the two substring LIKE patterns.
			String[] arguments = {query, phoneticQuery.toString(), "%" + query + "%", "%" + phoneticQuery + "%"};
			android.support.v4.media.AppHelpers.debug("DictionaryDatabase", sql);
			child = database.getReadableDatabase().rawQuery(sql, arguments);
			if (child == null) {
				android.support.v4.media.AppHelpers.error("DictionaryDatabase", "No cursor defined");
				child = null;
			} else if (!child.moveToFirst()) {
				android.support.v4.media.AppHelpers.error("DictionaryDatabase", "No match");
				child.close();
				child = null;
			}
		}
		
		if (child != null) {
			// Only non-null results are recorded, keyed by the cursor's hashCode.
			childCursors.put(child.hashCode(), entry);
		}
		return child;
	}

	
	@Override
	public final View newChildView(Context context, Cursor cursor,
			boolean isExpanded, ViewGroup parent) {

		switch (kind) {
			
		case 0: // Normal search
			// Each mode inflates its own child layout. Both are expected to contain the content
			// and position TextViews that bindChildView reads.
			return inflater.inflate(R.layout.display_mutashabihat_detail, parent, false);

		default: // Result when using the dictionary
			return inflater.inflate(R.layout.searchresult_list_detail, parent, false);
		
		}
	}

	
	@Override
	public final View newGroupView(Context context, Cursor cursor,
			boolean isExpanded, ViewGroup parent) {
		
		switch (kind) {
		case 0: // Normal search
			View header1 = inflater.inflate(R.layout.display_mutashabihat_group, parent, false);
			// When the group cursor has at most one row, that group is expanded at once. This
			// casts parent to ExpandableListView.
			if (cursor.getCount() <= 1) {
				((ExpandableListView) parent).expandGroup(cursor.getPosition());
			}
			return header1;
		default: // Result when using the dictionary
			View header0 = inflater.inflate(R.layout.searchresult_list_group, parent, false);
			if (cursor.getCount() <= 1) {
				((ExpandableListView) parent).expandGroup(cursor.getPosition());
			}
			return header0;
		}
	}

	
	/**
	 * Markers are separated by ';', and each one has the form "start x length x code". Code 6 is
	 * red, 11 green and 10 blue; any other code gives black. For example, "0x5x6;7x3x10" colors
	 * characters 0–5 red and 7–10 blue. An empty marker string returns the text with no spans.
	 */
	public static SpannableString applyColorMarkers(String text, String markers) {
		
		SpannableString ss = new SpannableString(text);
		int start, end, marker, color;
		
		if (markers.length() > 0) {
			String[] stringMarkers = TextUtils.split(markers, "\\;");
			for (String stringMarker : stringMarkers) {
				String[] str = TextUtils.split(stringMarker, "x");
				start = Integer.parseInt(str[0]);
				end = Integer.parseInt(str[1]) + start;
				marker = Integer.parseInt(str[2]);
				color = Color.BLACK;
				switch (marker) {
				case 6:
					color = Color.RED;
					break;
				case 11:
					color = Color.GREEN;
					break;
				case 10:
					color = Color.BLUE;
					break;
				}
				// Start and end are clamped to the text length, so markers running past the end
				// are cut short rather than rejected.
				if (start >= ss.length()) {
					start = ss.length();
				}
				if (end >= ss.length()) {
					end = ss.length();
				}
				ss.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		
		return ss;
	}

}
