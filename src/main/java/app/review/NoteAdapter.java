/*
 * Binds notes to rows of one layout. Each row shows a note's title and contents, and the row view
 * is tagged with its Note so click handlers can read it. A row passed back by the list is reused;
 * only a missing one is inflated.
 */
package app.review;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvetra.mquran.R;

import androidx.fragment.app.FragmentActivity;
import app.quran.position.Note;

import java.util.ArrayList;

public final class NoteAdapter extends ArrayAdapter {

    public NoteAdapter(FragmentActivity f, ArrayList notes) {
        super(f, R.layout.note_item_layout, notes);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Note part = (Note) this.getItem(position);
        if (convertView == null) {
            // Inflating with a null parent ignores the layout root's own layout parameters.
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.note_item_layout, null);
        }
        ((TextView) convertView.findViewById(R.id.note_item_name)).setText((CharSequence) part.title.value);
        ((TextView) convertView.findViewById(R.id.note_item_contents)).setText((CharSequence) part.contents.value);
        convertView.setTag(part);
        return convertView;
    }
}
