/*
 * The tapped row's Note goes to EditNoteActivity together with the fixed position link, and the
 * result comes back to the fragment.
 */
package app.net;

import android.view.View;
import android.widget.AdapterView;

import app.quran.position.Note;
import app.quran.position.Position;
import app.review.NoteFragment;
import com.welvetra.mquran.EditNoteActivity;

/** Kind 2: a row of the notes of a position opens that note in the note editor (request 54543). */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final NoteFragment fragment;
    public final Position link;
    public final int kind;

    public ItemClickListener(NoteFragment fragment, Position link, int kind) {
        this.fragment = fragment;
        this.link = link;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The Note is taken from the row view's tag, not from position or id, so each row view
        // must carry its Note as its tag or the cast fails.
        EditNoteActivity.startWithLink(fragment.getActivity(), fragment, link, (Note) view.getTag(), 54543);
    }
}
