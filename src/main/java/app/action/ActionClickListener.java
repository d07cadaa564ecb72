package app.action;

import android.view.View;

import com.welvetra.mquran.EditNoteActivity;

import app.quran.position.Position;
import app.review.NoteFragment;

/**
 * The "add note" button of a NoteFragment (kind 3): opens the note editor for a new note on the
 * fragment's position, with request 54542.
 */
public final class ActionClickListener implements View.OnClickListener {

    public final NoteFragment fragment;
    public final Position link;
    public final int kind;

    public ActionClickListener(NoteFragment fragment, Position link, int kind) {
        this.fragment = fragment;
        this.link = link;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        EditNoteActivity.startWithLink(fragment.requireActivity(), fragment, link, null, 54542);
    }
}
