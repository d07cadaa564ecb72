/*
 * Runs the reload on a new thread, handing the chosen name over through the pending field, which
 * run reads once at its start.
 */
package ui;

import android.view.View;
import android.widget.AdapterView;

import com.welvetra.mquran.SearchActivity;

import app.bookmark.BookmarkItem;
import app.database.AppPreferences;

/**
 * Kind 4: the translation spinner of the search screen (target is the SearchActivity). Choosing
 * another translation than the one in the search database reloads its TRANSLATION_TEXT table off
 * the UI thread. The first callback, which the spinner sends for its initial selection, changes
 * nothing.
 */
public final class TranslationSelectListener implements AdapterView.OnItemSelectedListener, Runnable {

    public final int kind;
    public final Object target;
    /**
     * Set on the UI thread right before the thread starts; run takes its value from here.
     */
    public String pending;
    /**
     * False until the spinner's first callback has been swallowed.
     */
    public boolean shown;

    public TranslationSelectListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!shown) {
            shown = true;
            return;
        }
        // The spinner's items are BookmarkItems whose title is the translation name.
        BookmarkItem item = (BookmarkItem) parent.getItemAtPosition(position);
        String name = item.title.toString();
        // Compared ignoring case with the dbtranslater preference, so picking the current
        // translation starts no reload.
        if (name.equalsIgnoreCase(AppPreferences.getInstance().getString("dbtranslater"))) {
            return;
        }
        pending = name;
        new Thread(this).start();
    }

    @Override
    public void run() {
        String name = pending;
        // Only fr.hamidullah has a normalized companion, as when the database is built.
        ((SearchActivity) target).dictionaryHelper.reloadTranslations(name,
                "fr.hamidullah".equalsIgnoreCase(name) ? "fr_n.hamidullah" : null);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
