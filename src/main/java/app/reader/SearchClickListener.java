/*
 * Runs the search screen's buttons. Actions 0 and default both read the input, clean it, and pass
 * it as a one-element array to showResults; they differ only in the boolean flag, true for 0 and
 * false for the rest. Action 1 empties the input.
 */
package app.reader;

import android.view.View;

import com.welvetra.mquran.SearchActivity;

public final class SearchClickListener implements View.OnClickListener
{
	public final int action;
	public final SearchActivity activity;

	public SearchClickListener(SearchActivity activity, int action)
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
			// Each pattern is a single literal character with no regex metacharacters, so every
			// call removes all of its occurrences. Only the last call replaces instead of removes,
			// and its source character is not in the removal list, so the order of the calls does
			// not change the result. A query made only of removed marks ends up empty and is still
			// passed on.
			String query = activity.searchInput.getText().toString();
			// Strip Arabic diacritics and Quranic marks, and normalise alef wasla to alef
			query = query.replaceAll("\u0610", "").replaceAll("\u0611", "")
				.replaceAll("\u0612", "").replaceAll("\u0613", "").replaceAll("\u0614", "")
				.replaceAll("\u0615", "").replaceAll("\u0616", "").replaceAll("\u0617", "")
				.replaceAll("\u0618", "").replaceAll("\u0619", "").replaceAll("\u061a", "")
				.replaceAll("\u06d6", "").replaceAll("\u06d7", "").replaceAll("\u06d8", "")
				.replaceAll("\u06d9", "").replaceAll("\u06da", "").replaceAll("\u06db", "")
				.replaceAll("\u06dc", "").replaceAll("\u06dd", "").replaceAll("\u06de", "")
				.replaceAll("\u06df", "").replaceAll("\u06e0", "").replaceAll("\u06e1", "")
				.replaceAll("\u06e2", "").replaceAll("\u06e3", "").replaceAll("\u06e4", "")
				.replaceAll("\u06e5", "").replaceAll("\u06e6", "").replaceAll("\u06e7", "")
				.replaceAll("\u06e8", "").replaceAll("\u06e9", "").replaceAll("\u06ea", "")
				.replaceAll("\u06eb", "").replaceAll("\u06ec", "").replaceAll("\u06ed", "")
				.replaceAll("\u0640", "").replaceAll("\u064b", "").replaceAll("\u064c", "")
				.replaceAll("\u064d", "").replaceAll("\u064e", "").replaceAll("\u064f", "")
				.replaceAll("\u0650", "").replaceAll("\u0651", "").replaceAll("\u0652", "")
				.replaceAll("\u0653", "").replaceAll("\u0654", "").replaceAll("\u0655", "")
				.replaceAll("\u0656", "").replaceAll("\u0657", "").replaceAll("\u0658", "")
				.replaceAll("\u0659", "").replaceAll("\u065a", "").replaceAll("\u065b", "")
				.replaceAll("\u065c", "").replaceAll("\u065d", "").replaceAll("\u065e", "")
				.replaceAll("\u065f", "").replaceAll("\u0670", "").replaceAll("\u0671", "\u0627");

			// true here separates this search from the default branch's false.
			activity.showResults(new String[] {query}, true);
			break;
		case 1:
			activity.searchInput.setText("");
			break;
		default:
			// Any action other than 0 and 1 lands here. This list must stay identical to the one
			// above, or the two searches would match different text for the same input.
			String query2 = activity.searchInput.getText().toString();
			query2 = query2.replaceAll("\u0610", "").replaceAll("\u0611", "")
				.replaceAll("\u0612", "").replaceAll("\u0613", "").replaceAll("\u0614", "")
				.replaceAll("\u0615", "").replaceAll("\u0616", "").replaceAll("\u0617", "")
				.replaceAll("\u0618", "").replaceAll("\u0619", "").replaceAll("\u061a", "")
				.replaceAll("\u06d6", "").replaceAll("\u06d7", "").replaceAll("\u06d8", "")
				.replaceAll("\u06d9", "").replaceAll("\u06da", "").replaceAll("\u06db", "")
				.replaceAll("\u06dc", "").replaceAll("\u06dd", "").replaceAll("\u06de", "")
				.replaceAll("\u06df", "").replaceAll("\u06e0", "").replaceAll("\u06e1", "")
				.replaceAll("\u06e2", "").replaceAll("\u06e3", "").replaceAll("\u06e4", "")
				.replaceAll("\u06e5", "").replaceAll("\u06e6", "").replaceAll("\u06e7", "")
				.replaceAll("\u06e8", "").replaceAll("\u06e9", "").replaceAll("\u06ea", "")
				.replaceAll("\u06eb", "").replaceAll("\u06ec", "").replaceAll("\u06ed", "")
				.replaceAll("\u0640", "").replaceAll("\u064b", "").replaceAll("\u064c", "")
				.replaceAll("\u064d", "").replaceAll("\u064e", "").replaceAll("\u064f", "")
				.replaceAll("\u0650", "").replaceAll("\u0651", "").replaceAll("\u0652", "")
				.replaceAll("\u0653", "").replaceAll("\u0654", "").replaceAll("\u0655", "")
				.replaceAll("\u0656", "").replaceAll("\u0657", "").replaceAll("\u0658", "")
				.replaceAll("\u0659", "").replaceAll("\u065a", "").replaceAll("\u065b", "")
				.replaceAll("\u065c", "").replaceAll("\u065d", "").replaceAll("\u065e", "")
				.replaceAll("\u065f", "").replaceAll("\u0670", "").replaceAll("\u0671", "\u0627");

			// Same cleaned query as action 0, passed with the flag false.
			activity.showResults(new String[] {query2}, false);
			break;
		}
	}
}
