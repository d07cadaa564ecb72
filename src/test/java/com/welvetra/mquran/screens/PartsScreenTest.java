/*
 * Walks the card screens started from the main grid. A card click on MainActivity starts
 * PartsActivity. Its grid is then filtered through the action-bar SearchView, and a part card
 * opens the same activity again in quarter mode. The Chapters card also opens PartsActivity: there
 * a plain click starts the reader at that chapter, and a long click starts the detail screen with
 * the chapter as its LINK. Every screen is built by hand from the intent its predecessor recorded.
 */
package com.welvetra.mquran.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.GridView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import app.quran.position.ChapterPosition;
import app.quran.position.Position;
import app.review.CardAdapter;
import app.review.DivisionMode;
import com.welvetra.mquran.BookDetailActivity;
import com.welvetra.mquran.Launcher;
import com.welvetra.mquran.MainActivity;
import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.PartsActivity;
import com.welvetra.mquran.R;
import android.view.MenuItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Parts screen opened from the main cards: its cards, the filter box, a part's quarters, reader and detail. */
@RunWith(RobolectricTestRunner.class)
public class PartsScreenTest {

    /**
     * Clicks the main-grid card that shows this text, checks that the started intent targets
     * PartsActivity, and builds that activity from it. Each call takes the next recorded start, so
     * two calls in a row open two different screens.
     */
    private static PartsActivity open(MainActivity main, String card) throws Exception {
        GridView cards = main.findViewById(R.id.bookix_grid_card);
        assertTrue(Screens.row(cards, card).performClick());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PartsActivity.class.getName(), intent.getComponent().getClassName());
        PartsActivity parts = Robolectric.buildActivity(PartsActivity.class, intent).setup().get();
        Launcher.settle();
        return parts;
    }

    @Test
    public void partsFilterQuartersChaptersAndDetail() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Launcher.settle();

        PartsActivity parts = open(main, "Parts");
        GridView grid = parts.findViewById(R.id.bookix_grid_card);
        // 31 = one recently-read card plus the 30 part cards.
        assertEquals("the recently-read card and 30 parts", 31, grid.getAdapter().getCount());
        View tinted = new View(parts);
        ((CardAdapter) grid.getAdapter()).applyTintedBackground(tinted, 0x40112233, R.drawable.card_border_background);
        assertEquals("a tag colour with a low alpha keeps it", 0x40112233,
                ((PorterDuffColorFilter) tinted.getBackground().getColorFilter()).getColor());
        // The appcompat action bar is a Toolbar found through the decor view, and its menu holds
        // the search item.
        Toolbar bar = parts.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar);
        MenuItem search = bar.getMenu().findItem(R.id.search);
        // The action view is expanded before the query is set, and false means the query is not
        // submitted. Filtering therefore follows the typed text alone: "30-Part" cuts the 31 cards
        // down to 1.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("30-Part", false);
        Launcher.settle();
        assertEquals(1, grid.getAdapter().getCount());

        assertTrue(Screens.row(grid, "30-Part 30").performClick());
        Intent quarters = shadowOf(parts).getNextStartedActivity();
        // The mode travels as the enum ordinal, with -1 as the default, so a missing extra can
        // never equal ByQuarter.
        assertEquals(DivisionMode.ByQuarter.ordinal(), quarters.getIntExtra("MODE", -1));
        assertEquals(30, quarters.getIntExtra("SPECIFIC_PART", 0));
        PartsActivity quarterScreen = Robolectric.buildActivity(PartsActivity.class, quarters).setup().get();
        Launcher.settle();
        GridView quarterGrid = quarterScreen.findViewById(R.id.bookix_grid_card);
        // The quarter screen of part 30 shows 5 cards, and one of them is labelled "30-Part 30
        // 4/4".
        assertEquals(5, quarterGrid.getAdapter().getCount());
        assertNotNull(Screens.row(quarterGrid, "30-Part 30 4/4"));

        PartsActivity chapters = open(main, "Chapters");
        GridView chapterGrid = chapters.findViewById(R.id.bookix_grid_card);
        // A plain click starts the reader with MOVE_TO, which must be a ChapterPosition for
        // chapter 2.
        assertTrue(Screens.row(chapterGrid, "2-Sura 2").performClick());
        Intent reader = shadowOf(chapters).getNextStartedActivity();
        assertEquals(PagesActivity.class.getName(), reader.getComponent().getClassName());
        Position target = reader.getParcelableExtra("MOVE_TO");
        assertEquals(2, ((ChapterPosition) target).chapter);

        // A long click on a chapter starts the detail screen, and its LINK must be chapter 3.
        assertTrue(Screens.row(chapterGrid, "3-Sura 3").performLongClick());
        Intent detail = shadowOf(chapters).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, ((ChapterPosition) detail.getParcelableExtra("LINK")).chapter);
    }
}
