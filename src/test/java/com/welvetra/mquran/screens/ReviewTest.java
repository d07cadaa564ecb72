/*
 * Checks that review data entered on a chapter's detail card shows up on that chapter's grid card.
 * The test goes from the main grid to the Chapters screen, long-clicks the first chapter, and
 * builds the detail screen from the intent started for a result. On that screen it sets a rating,
 * adds one read, and picks a stored tag through the chooser dialog. It then finds the chapter's
 * card in the grid again and checks that the tags, the progress bar and the read count match.
 */
package com.welvetra.mquran.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import app.quran.position.Tag;
import app.ui.entity.DatabaseManager;
import org.robolectric.shadows.ShadowDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import com.welvetra.mquran.BookDetailActivity;
import com.welvetra.mquran.Launcher;
import com.welvetra.mquran.MainActivity;
import com.welvetra.mquran.PartsActivity;
import com.welvetra.mquran.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A chapter rated, counted and tagged on its detail card shows the rating, the count and the tag on its card. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    @Test
    public void rateCountAndTagAChapter() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Launcher.settle();
        assertTrue(Screens.row(main.findViewById(R.id.bookix_grid_card), "Chapters").performClick());
        // The next intent MainActivity started is built directly, the same way a user click would
        // open it.
        PartsActivity chapters = Robolectric.buildActivity(PartsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Launcher.settle();
        GridView grid = chapters.findViewById(R.id.bookix_grid_card);
        // The long click starts the detail screen for a result, so the intent is read from the
        // for-result queue.
        assertTrue(Screens.row(grid, "1-Sura 1").performLongClick());
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class,
                shadowOf(chapters).getNextStartedActivityForResult().intent).setup().get();
        Launcher.settle();

        ((RatingBar) detail.findViewById(R.id.bookix_card_detail_readrating)).setRating(3);
        // One press of add count on a chapter with no reads gives "1".
        assertTrue(detail.findViewById(R.id.bookix_card_detail_addCount).performClick());
        assertEquals("1", ((TextView) detail.findViewById(R.id.bookix_card_detail_readCount)).getText().toString());
        // The tag is saved before the chooser is opened, because the dialog lists stored tags.
        // Item 0 is expected to be this tag, the only one saved in this test.
        Tag tag = new Tag();
        tag.name.setValue("memorise");
        tag.color.setValue(0xff33aa33);
        DatabaseManager.getInstance().save(tag, false);
        assertTrue(detail.findViewById(R.id.bookix_card_detail_tagsedit).performClick());
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        choose.getListView().performItemClick(choose.getListView().getChildAt(0), 0, 0);
        // Items are only ticked in the dialog; the positive button applies them, and the settle
        // lets the tags text update.
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.settle();
        assertEquals("memorise", ((TextView) detail.findViewById(R.id.bookix_card_detail_tags)).getText().toString());

        // The row is looked up again because rows() lays the grid out anew, so the card shows the
        // values written by the detail screen.
        View card = Screens.row(grid, "1-Sura 1");
        assertEquals("memorise", ((TextView) card.findViewById(R.id.choiceTags)).getText().toString());
        assertEquals(3, ((ProgressBar) card.findViewById(R.id.progressBar1)).getProgress());
        assertEquals("1", ((TextView) card.findViewById(R.id.readCount)).getText().toString());
    }
}
