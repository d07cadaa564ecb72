/*
 * Stores a context with an icon and the custom division mode, finds it through the filtered
 * contexts list and opens its edit form. It then checks pinch zoom, the first items of the
 * spinners, and that choosing the chapter mode and saving stores it. pinch and touch build real
 * two-finger MotionEvents by hand, since the form's zoom reacts to the distance between pointers.
 */
package app.ui.entity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.media.AppHelpers;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import app.bookmark.BookmarkItem;
import app.quran.position.ContextTable;
import app.review.DivisionMode;
import com.welvetra.mquran.Launcher;
import com.welvetra.mquran.R;
import net.sf.talmetec.entities.ListConversation;
import net.sf.talmetec.entities.ListConversationTest;
import net.sf.talmetec.entities.MySpinnerEditor;
import net.sf.talmetec.entities.ViewConversation;
import net.sf.talmetec.entities.ViewConversationTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J9: the edit form of a stored context shows its icon and mode in the spinners, zooms by pinch, saves a new mode. */
@RunWith(RobolectricTestRunner.class)
public class EntityEditFragmentTest {

    /** Two fingers 200 px apart move to 400 px apart. */
    static void pinch(View view) {
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        // With one pointer only x0 is used, so the 300 passed here is ignored; the second finger
        // joins at 300 in the next event, 200 px from the first.
        view.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 1, fingers, 100, 300));
        // The pointer index goes in the bits above ACTION_POINTER_INDEX_SHIFT, so this event is
        // pointer 1 going down.
        view.dispatchTouchEvent(touch(10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, fingers, 100, 300));
        // The span becomes 300 here and 400 on the next move.
        view.dispatchTouchEvent(touch(20, MotionEvent.ACTION_MOVE, 2, fingers, 50, 350));
        view.dispatchTouchEvent(touch(30, MotionEvent.ACTION_MOVE, 2, fingers, 0, 400));
    }

    static MotionEvent touch(long time, int action, int count, MotionEvent.PointerProperties[] fingers, float x0, float x1) {
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        // Every pointer sits at y 100 with full pressure; pointer 0 takes x0 and any other pointer
        // takes x1.
        for (int i = 0; i < count; i++) {
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = i == 0 ? x0 : x1;
            at[i].y = 100;
            at[i].pressure = 1;
        }
        // Down time is 0 for every event while the event time advances. Meta and button state,
        // device id, edge flags and flags are 0, precision is 1, and the source is the
        // touchscreen.
        return MotionEvent.obtain(0, time, action, count, fingers, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void editAContextShowsItsIconAndModeAndSavesAnotherMode() throws Exception {
        ContextTable context = new ContextTable();
        context.nameColumn.setValue("Context to edit");
        context.colorColumn.setValue(5);
        // The icon is stored as a raw resource id; the form must show AppHelpers.contextIcon of
        // that same id.
        context.iconColumn.setValue(2130837610);
        context.modeColumn.setValue(DivisionMode.ByCustom);
        ListConversation<?> list = ListConversationTest.openContexts();
        DatabaseManager.getInstance().save(context, false);
        // The filter set below narrows the list, so the context just saved is the first row, the
        // one that gets clicked.
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.list_base_layout_filter).getActionView()).setQuery("to edit", false);
        Launcher.settle();
        RecyclerView rows = list.findViewById(R.id.list_base_layout_list);
        ListConversationTest.rows(rows);
        rows.getChildAt(0).performClick();
        ViewConversation<?> form = Robolectric.buildActivity(ViewConversation.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        Launcher.settle();

        ScrollView scroll = form.findViewById(R.id.view_container);
        pinch(scroll);
        assertEquals(4f / 3, scroll.getChildAt(0).getScaleX(), 0.01f); // from 300 px, when the gesture began, to 400

        MySpinnerEditor<?> icon = (MySpinnerEditor<?>) ViewConversationTest.editor(form, "CONTEXT_ICON");
        assertEquals(AppHelpers.contextIcon(2130837610), ((BookmarkItem) icon.getItemAtPosition(0)).icon);
        MySpinnerEditor<?> mode = (MySpinnerEditor<?>) ViewConversationTest.editor(form, "CONTEXT_MODE");
        assertEquals(DivisionMode.ByCustom, ((BookmarkItem) mode.getItemAtPosition(0)).data);
        // The stored values sit at position 0 of each spinner, so the search for ByChapter starts
        // at 1.
        for (int i = 1; i < mode.getCount(); i++)
            if (((BookmarkItem) mode.getItemAtPosition(i)).data == DivisionMode.ByChapter) mode.setSelection(i);
        Launcher.settle();
        form.findViewById(R.id.list_edit_item_save).performClick();

        // Saving finishes the form with ACTION SAVED. The row is then looked up by name and
        // deleted so later tests do not see it.
        assertEquals("SAVED", shadowOf(form).getResultIntent().getStringExtra("ACTION"));
        ContextTable named = new ContextTable();
        named.nameColumn.setValue("Context to edit");
        ContextTable saved = (ContextTable) DatabaseManager.getInstance().findAll(named).get(0);
        assertEquals(DivisionMode.ByChapter, saved.modeColumn.value);
        DatabaseManager.getInstance().delete(saved, true);
    }
}
