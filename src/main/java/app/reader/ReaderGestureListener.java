package app.reader;

import android.content.Intent;
import android.graphics.RectF;
import android.support.v4.media.AppHelpers;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.database.AppPreferences;
import app.index.Ayah;
import app.index.Section;
import app.quran.position.MarkTable;
import app.quran.position.Note;
import app.quran.position.Position;

import com.welvetra.mquran.DisplayMutashabihatActivity;
import com.welvetra.mquran.EditNoteActivity;

import java.util.List;
import java.util.Map;

/*
 * Handles long presses and single taps on a page: opens notes and
 * mutashabihat, and selects verses.
 */
public final class ReaderGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final PagesAdapter host;
	public final PageView pageView;
	
    public ReaderGestureListener(PagesAdapter host, PageView pageView,
			ViewGroup parent) {

		super();

		this.host = host;
		this.pageView = pageView;

	}

	@Override
	public void onLongPress(MotionEvent e) {
	    // Presses act only when host.kind is 1.
	    if (this.host.kind != 1)
	        return;

	    AppHelpers.debug("PAGER", "Search for data at " + e.getX() + "," + e.getY());
        float x = e.getX();
        float y = e.getY();
        // find the note whose marked area contains the press
        Note note = null;
        // The labelled break leaves both loops at the first hit. Where rectangles overlap, the
        // map's iteration order decides which note wins.
        noteSearch:
        for (Object noteEntry : pageView.annotationRects.entrySet()) {
            Map.Entry entry = (Map.Entry) noteEntry;
            for (Object rect : (List) entry.getValue()) {
                if (((RectF) rect).contains(x, y)) {
                    note = (Note) entry.getKey();
                    break noteSearch;
                }
            }
        }
        // Checks run note first, then mutashabihat, then verse; a press on a note never opens a
        // mutashabihat.
        MarkTable markTable = null;
        if (note != null) {
            AppHelpers.debug("PAGER", "Found note " + note.noteId.value);

            EditNoteActivity.startFromPages(host.activity, note, 5485);
            return;
        }

        // find the mutashabihat whose marked area contains the press
        float x1 = e.getX();
        float y1 = e.getY();
        markSearch:
        for (Object markEntry : pageView.mutashabihatRects.entrySet()) {
            Map.Entry entry = (Map.Entry) markEntry;
            for (Object rect : (List) entry.getValue()) {
                if (((RectF) rect).contains(x1, y1)) {
                    markTable = (MarkTable) entry.getKey();
                    break markSearch;
                }
            }
        }
        if (markTable != null) {
            AppHelpers.debug("PAGER", "Found mutash " + markTable.idColumn.value);
            // markTable is the placeholder that PlaybackController.prepareSeparators puts on a marked verse:
            // its link is that verse's own position text.
            // linkColumn must hold a String. The parsed Position is sent as "LINK", which
            // ReaderFragment reads with getParcelable.
            Position position = Position.parse((String)markTable.linkColumn.value);
            Intent intent = new Intent();
            intent.setClass(host.activity, DisplayMutashabihatActivity.class);
            intent.putExtra("LINK", position);
            // 5487 comes back to host.activity's onActivityResult as the request code.
            host.activity.startActivityForResult(intent, 5487);
            return;
        }

        // detect selected verse
        Ayah ayah = pageView.verseAt(e.getX(), e.getY());

        // A press outside every verse hides the toolbar.
        if (ayah == null) {
            host.activity.rightDrawer.setVisibility(View.GONE);
            return;
        }

        // With the preference on (the default), a long press shows the toolbar; single taps do so
        // only when it is off.
        boolean isLongClickOption = AppPreferences.getInstance().getBoolean(
                "useLongClickForRightToolBar", true);

        if (isLongClickOption) {
            host.activity.rightDrawer.setVisibility(View.VISIBLE);
        }
        // The pressed verse becomes the selection, so the toolbar acts on it.
        PlaybackController.getInstance().setCurrentSeparator(ayah);

        Section section = pageView.lineAt(e.getX(), e.getY());

        int pageX = pageView.page.start.size;

        if (section == null)
            return;

        int verse = ayah.verse;
        int chapter = ayah.chapter;


	}

	 @Override
     public boolean onSingleTapConfirmed(MotionEvent e) {

         // Returning false leaves the event unconsumed when there is no page or host.kind is not
         // 1.
         if (pageView == null || host.kind != 1) {
             return false;
         }

         // detect selected verse
         Ayah ayah = pageView.verseAt(e.getX(), e.getY());

         if (ayah == null) {
             host.activity.rightDrawer.setVisibility(View.GONE);
             PlaybackController.getInstance().setCurrentSeparator(null);

         } else {

             boolean isLongClickOption = AppPreferences.getInstance().getBoolean(
                     "useLongClickForRightToolBar", true);

             if (!isLongClickOption) {
                 host.activity.rightDrawer.setVisibility(View.VISIBLE);
             }

             // replace the running play thread with one for this verse
             PlaybackController controller = PlaybackController.getInstance();
             // Locking the controller makes concurrent taps replace playThread one at a time.
             // The previous thread is not stopped, only set to minimum priority, so it can still
             // finish.
             synchronized (controller) {
                 Thread previous = controller.playThread;
                 if (previous != null) {
                     previous.setPriority(Thread.MIN_PRIORITY);
                 }
                 controller.playThread = null;
                 (controller.playThread = new PlaybackThread(controller, ayah, true)).start();
             }
         }

         return true;
     }


}
