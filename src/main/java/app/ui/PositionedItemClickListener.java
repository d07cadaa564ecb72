/*
 * Opens the reader from a bookmark list row. The row's BookmarkItem carries a Note; its link
 * position is preferred, the note's page number is the fallback, and
 * PagesActivity.openFromFragment starts the reader from the hosting fragment.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import app.bookmark.BookmarkItem;
import app.quran.position.Note;
import app.quran.position.PagePosition;
import app.quran.position.Position;

import com.welvetra.mquran.PagesActivity;

/**
 * Click on a row of the bookmark list (kind 1): the reader opens at the bookmark's position, or at
 * its page when the note has no link.
 */
public final class PositionedItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Fragment fragment;

    public PositionedItemClickListener(int kind, Fragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BookmarkItem item = (BookmarkItem) parent.getItemAtPosition(position);
        Note note = (Note) item.data;
        // The note's link value is taken as a Position; null means the note has no link.
        Position target = (Position) note.link.value;
        // Without a link, a PagePosition holding only the page is built, for example page 12 opens
        // the reader at page 12.
        if (target == null && note.page.value != null) {
            PagePosition page = new PagePosition();
            page.page = (Integer) note.page.value;
            target = page;
        }
        // With neither a link nor a page the click does nothing.
        if (target != null) {
            PagesActivity.openFromFragment(fragment.requireActivity(), fragment, target);
        }
    }
}
