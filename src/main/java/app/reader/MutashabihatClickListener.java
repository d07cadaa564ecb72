/*
 * Child-click handler for an expandable list that opens the pages screen at the Position stored as
 * the clicked row's tag. Mode 0 treats the owner as a DisplayMutashabihatActivity, and any other
 * mode treats it as a SearchActivity.
 */
package app.reader;

import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import app.quran.position.Position;
import com.welvetra.mquran.DisplayMutashabihatActivity;
import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.SearchActivity;

public final class MutashabihatClickListener implements ExpandableListView.OnChildClickListener {

	public final AppCompatActivity owner;
	public final int mode;
	
	public MutashabihatClickListener(AppCompatActivity owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		switch(mode) {
		case 0:
			// The row view's tag must hold a Position and the owner must match the mode, or the
			// casts throw ClassCastException.
			Position p1 = (Position)v.getTag();
			PagesActivity.openFromActivity ((DisplayMutashabihatActivity)owner, p1);
			// Returning false reports the click as not handled by this listener.
			return false;
		default:
			Position p2 = (Position)v.getTag();
			PagesActivity.openFromActivity ((SearchActivity)owner, p2);
			return false;
		}
	}
}
