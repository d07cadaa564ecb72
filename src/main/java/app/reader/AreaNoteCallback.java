/*
 * The mode shows a single Save item. A click on it turns the page view's selected area into a new
 * Note for the page's number and starts the editor with it. onPrepareActionMode returns false
 * because the menu never changes after creation. Closing the mode switches the view back to
 * selection mode 1, rebuilds and redraws its drawing, and clears the activity's actionMode
 * reference.
 */
package app.reader;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import app.quran.position.Note;

import com.welvetra.mquran.EditNoteActivity;
import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.R;

/**
 * The action mode of a colour area note. While it runs the page view is in selection mode 2 and
 * the handles are dragged (ReaderTouchListener). "Save" hands the area to EditNoteActivity
 * (request 5484), which stores the note; closing the mode ends the selection and redraws the
 * page's notes.
 */
public final class AreaNoteCallback implements ActionMode.Callback {
    public final PagesActivity activity;
    public final PageView pageView;

    public AreaNoteCallback(PagesActivity activity, PageView pageView) {
        this.activity = activity;
        this.pageView = pageView;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu.add(Menu.NONE, R.id.menu_area_save, Menu.NONE, R.string.area_save)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // With selectTop at -1 there is no area to save, so the click is reported as unhandled and
        // the mode stays open.
        if (item.getItemId() != R.id.menu_area_save || pageView.selectTop == -1) {
            return false;
        }
        Note note = new Note(pageView.page.number);
        // The area is stored in coordinates relative to the page, not in view pixels, and the
        // note's colour, title and text come from the same selection.
        note.position.setValue(pageView.getSelectAreaInRelativeCoords());
        note.backgroundColor.setValue(pageView.getSelectAreaColor());
        note.title.setValue(pageView.getSelectAreaTitle());
        note.contents.setValue(pageView.getSelectAreaContents());
        EditNoteActivity.startFromPages(activity, note, 5484);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The mode is reset and the separators prepared before the draw commands are rebuilt, so
        // the rebuilt commands no longer show the selection handles.
        pageView.selectionMode = 1;
        PlaybackController.prepareSeparators(pageView.page);
        pageView.buildDrawCommands();
        pageView.postInvalidate();
        // Cleared last, so the activity treats the action mode as gone only after the page has
        // been restored.
        activity.actionMode = null;
    }
}
