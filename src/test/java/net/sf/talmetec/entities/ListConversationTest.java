/*
 * Tests the contexts list that the card with id -2 opens, and holds helpers the ViewConversation
 * tests reuse. openContexts taps that card on a new MainActivity and builds ListConversation from
 * the intent it started. rows measures and lays out the RecyclerView at 480 by 2000 so its row
 * views exist, then reads each row's first cell. The test checks the seeded rows and the last
 * divider's place. It also checks filtering through the toolbar SearchView, descending sort after
 * two header clicks, and that a row click opens ViewConversation with that row's entity.
 */
package net.sf.talmetec.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import app.list.DividerItemDecoration;
import app.quran.position.ContextTable;
import app.review.CardViewHolder;
import app.ui.entity.DatabaseManager;
import com.welvetra.mquran.Launcher;
import com.welvetra.mquran.MainActivity;
import com.welvetra.mquran.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "Manage" card opens the contexts list; the rows, the filter box, the sort header and a row's click. */
@RunWith(RobolectricTestRunner.class)
public class ListConversationTest {

    /** Starts MainActivity, taps its card with the given id and returns the intent it started. */
    static Intent tapCard(int id) throws Exception {
        // Built with no intent; settle runs the posted start-up work that fills the grid.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launcher.settle();
        GridView grid = main.findViewById(R.id.bookix_grid_card);
        // find walks the view tree, not the adapter, so the selection moves to the last position
        // to give the last cards, -2 among them, a view.
        grid.setSelection(grid.getCount() - 1);
        Launcher.settle();
        // find returns null when the card has no view, and the click then throws.
        find(grid, id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The contexts list as the "Manage" card opens it. */
    public static ListConversation<?> openContexts() throws Exception {
        ListConversation<?> screen = Robolectric.buildActivity(ListConversation.class, tapCard(-2)).setup().get();
        Launcher.settle();
        return screen;
    }

    /** Taps an item of the list's toolbar menu. */
    public static void toolbarItem(ListConversation<?> screen, int id) throws Exception {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // Drains the work the menu action posted.
        Launcher.settle();
    }

    static View find(View view, int id) {
        // Matches by the holder's item id; a depth-first walk returns the first match or null.
        if (view.getTag() instanceof CardViewHolder && ((CardViewHolder) view.getTag()).item.data.id == id) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        return null;
    }

    /** The texts of the first cell of each row shown. */
    public static List<String> rows(RecyclerView list) {
        // A RecyclerView creates row views only during layout; rows below 2000 px get no view, so
        // the result can be a prefix of the data.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(0)).getText().toString());
        return names;
    }

    @Test
    public void manageCardListsFiltersSortsAndOpensContexts() throws Exception {
        ListConversation<?> screen = openContexts();
        RecyclerView list = screen.findViewById(R.id.list_base_layout_list);
        List<String> all = rows(list);
        assertTrue(all.toString(), all.contains("Chapters") && all.contains("Parts") && all.contains("Invocations"));
        DividerItemDecoration dividers = (DividerItemDecoration) list.getItemDecorationAt(0);
        // Drawing runs the decoration, which leaves the divider's bounds at the last row it drew.
        list.draw(new Canvas(Bitmap.createBitmap(480, 2000, Bitmap.Config.ARGB_8888)));
        View last = list.getChildAt(list.getChildCount() - 1);
        // The last divider drawn must end exactly at its row's top minus that row's top margin.
        assertEquals("the last divider fills the gap above its row's margin",
                last.getTop() - ((ViewGroup.MarginLayoutParams) last.getLayoutParams()).topMargin, dividers.divider.getBounds().bottom);

        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.list_base_layout_filter).getActionView();
        // With submit false the query applies as typed; "hapt" must leave only "Chapters".
        search.setQuery("hapt", false);
        Launcher.settle();
        assertEquals(List.of("Chapters"), rows(list));
        // Cleared so the sort check sees the full list again.
        search.setQuery("", false);
        Launcher.settle();

        ViewGroup header = screen.findViewById(R.id.list_base_layout_list_header);
        header.getChildAt(0).performClick();
        // After two clicks on the first header cell, the rows are in descending name order and the
        // cell's text ends with a down-pointing triangle.
        header.getChildAt(0).performClick();
        List<String> descending = new ArrayList<>();
        for (Object row : DatabaseManager.getInstance().findAll(new ContextTable()))
            descending.add((String) ((ContextTable) row).nameColumn.value);
        // The expected order is built from the database in reverse string order, then only the
        // prefix that rows could lay out is compared.
        descending.sort(Collections.reverseOrder());
        List<String> shown = rows(list);
        assertEquals(descending.subList(0, shown.size()), shown);
        assertTrue(((TextView) header.getChildAt(0)).getText().toString().endsWith("\u25bc"));

        // The first row, the largest name, opens ViewConversation with that context as "ENTITY".
        list.getChildAt(0).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewConversation.class.getName(), open.getComponent().getClassName());
        assertEquals(descending.get(0), ((ContextTable) open.getParcelableExtra("ENTITY")).nameColumn.value);
    }
}
