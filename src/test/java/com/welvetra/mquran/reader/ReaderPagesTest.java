/*
 * Checks page navigation in the reader. Opened at verse 1:3, the reader must show page 0 at the
 * pager's last item and select and highlight the verse. The left and right buttons move one page
 * forward and back, and the go-to dialog jumps to a chapter and verse. A tap on verse 2:11 then
 * selects it on the new page. Each step reads back PlaybackController, the current PageView and
 * the position strip (positionDrawer).
 */
package com.welvetra.mquran.reader;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import app.reader.PageView;
import app.reader.PlaybackController;
import com.welvetra.mquran.Launcher;
import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The reader opened at a verse, its page buttons, the go-to dialog and a verse selected by a tap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPagesTest {

    @Test
    public void opensAtAVerseTurnsPagesJumpsAndSelectsByTap() throws Exception {
        PagesActivity reader = Reader.open("V1_3");
        PlaybackController controller = PlaybackController.getInstance();
        PageView page = Reader.page();
        assertEquals("the book's first page", 0, page.page.number);
        // Because pages run right to left, page 0 sits at the pager's highest index, which is the
        // adapter count minus one.
        assertEquals("pages run right to left", reader.pager.getAdapter().getCount() - 1, reader.pager.getCurrentItem());
        assertEquals("1/3", Reader.name(controller.currentSeparator));
        assertEquals("1/3", Reader.name(page.selectedVerse));
        // The strip counts pages within the part from 1, so book page 0 is page 1 of the part's 2
        // pages.
        assertEquals("the strip shows page 1 of part 1's 2", 1, reader.positionDrawer.currentPage);
        assertEquals(2, reader.positionDrawer.pageCount);
        Bitmap shown = Reader.draw(page);
        // Pixels at the centres of the selected verse 1/3 and the unselected 1/2 must differ,
        // which shows the selection highlight is drawn.
        float[] selected = Reader.pointOf(page, "1/3"), other = Reader.pointOf(page, "1/2");
        assertNotEquals("the selected verse is highlighted",
                shown.getPixel((int) other[0], (int) other[1]), shown.getPixel((int) selected[0], (int) selected[1]));

        // In right-to-left order the left button goes to the next page: page number 1 and strip
        // page 2. The right button comes back to page 0.
        assertTrue(reader.findViewById(R.id.movePageLeft).performClick());
        Launcher.settle();
        assertEquals(1, controller.currentPage.number);
        assertEquals(1, Reader.page().page.number);
        assertEquals(2, reader.positionDrawer.currentPage);
        assertTrue(reader.findViewById(R.id.movePageRight).performClick());
        Launcher.settle();
        assertEquals(0, controller.currentPage.number);

        // Chapter 2 verse 9 is on page 2, and the jump also selects that verse, as
        // currentSeparator shows.
        assertTrue(Reader.menu(reader).performIdentifierAction(R.id.menu_goto, 0));
        AlertDialog jump = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) jump.findViewById(R.id.gotoChapter)).setText("2");
        ((EditText) jump.findViewById(R.id.gotoVerse)).setText("9");
        assertTrue(jump.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        Launcher.settle();
        assertEquals(2, controller.currentPage.number);
        assertEquals("2/9", Reader.name(controller.currentSeparator));

        // The jump put up a new page view, so it is fetched again before pointOf is used.
        page = Reader.page();
        Reader.touch(page, Reader.pointOf(page, "2/11"), 0);
        assertEquals("2/11", Reader.name(controller.currentSeparator));
        assertEquals("2/11", Reader.name(page.selectedVerse));
    }
}
