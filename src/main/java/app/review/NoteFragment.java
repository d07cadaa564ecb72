/*
 * Lists the notes linked to the Position passed in the LINK argument and keeps that list in step
 * with edits. onCreateView loads the notes through DatabaseManager into a list that it owns and
 * shares with the adapter, then wires row clicks and the add button to the position.
 * onActivityResult later changes the same list and calls notifyDataSetChanged, so onCreateView
 * must have run before a result arrives.
 */
package app.review;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.welvetra.mquran.EditNoteActivity;
import com.welvetra.mquran.R;

import app.action.ActionClickListener;
import androidx.fragment.app.Fragment;
import app.net.ItemClickListener;
import app.quran.position.Note;
import app.quran.position.Position;
import app.ui.entity.DatabaseManager;

import java.util.ArrayList;

public final class NoteFragment extends Fragment {

    public ArrayList notes;
    public NoteAdapter adapter;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        android.support.v4.media.AppHelpers.debug("NOTE", "Return from " + requestCode);
        // Request 54542 with RESULT_OK (-1) and ACTION "SAVED" appends the returned note.
        if (requestCode == 54542 && resultCode == Activity.RESULT_OK && "SAVED".equalsIgnoreCase(data.getStringExtra("ACTION"))) {
            int key = EditNoteActivity.NO_LINK_CODE;
            Note part = (Note) data.getParcelableExtra("NOTE");
            this.notes.add(part);
            this.adapter.notifyDataSetChanged();
        }
        if (requestCode == 54543 && resultCode == Activity.RESULT_OK) {
            int key = EditNoteActivity.NO_LINK_CODE;
            Note part = (Note) data.getParcelableExtra("NOTE");
            // Finds the first note with the returned noteId; notes whose noteId is null never
            // match. Example: for [A, B, C], B returned as SAVED gives [A, B', C], any other
            // action gives [A, C], and a SAVED note not in the list is appended.
            int pos = -1;
            String action = data.getStringExtra("ACTION");
            boolean found = false;
            int cnt = 0;
            while (cnt < this.notes.size()) {
                Note p = (Note) this.notes.get(cnt);
                if (p.noteId.value != null && p.noteId.value.equals(part.noteId.value)) {
                    pos = cnt;
                    found = true;
                    break;
                }
                ++cnt;
            }
            if (found) {
                this.notes.remove(pos);
            }
            // A null action counts as not saved, so the old note stays removed.
            if (action != null && action.equalsIgnoreCase("SAVED")) {
                if (found) {
                    this.notes.add(pos, part);
                } else {
                    this.notes.add(part);
                }
            }
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Position item = (Position) this.getArguments().getParcelable("LINK");
        View layout = inflater.inflate(R.layout.note_fragment, container, false);
        ListView list = (ListView) layout.findViewById(R.id.note_fragment_list);
        this.notes = new ArrayList();
        Note search = new Note(item);
        // Copying into notes makes the list owned here, so later adds and removes change only what
        // the adapter shows.
        for (Note note : (ArrayList<Note>) DatabaseManager.getInstance().findAll(search)) {
            this.notes.add(note);
        }
        this.adapter = new NoteAdapter(this.getActivity(), this.notes);
        list.setOnItemClickListener(new ItemClickListener(this, item, 2));
        list.setAdapter(this.adapter);
        Button addButton = (Button) layout.findViewById(R.id.note_fragment_addnote);
        addButton.setOnClickListener(new ActionClickListener(this, item, 3));
        return layout;
    }
}
