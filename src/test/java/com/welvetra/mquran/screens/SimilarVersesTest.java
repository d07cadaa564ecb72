/*
 * Checks the similar-verse flow from the reader. PagesActivity is opened at a verse once the
 * expansion data is installed. Its pager pages are drawn until one records a marker rectangle in
 * mutashabihatRects, and a touch at that marker starts DisplayMutashabihatActivity for a result
 * with the verse as LINK. That activity's single group is expanded, and a click on one of its
 * children must open the reader at another member of the group.
 */
package com.welvetra.mquran.screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import app.quran.position.Position;
import app.reader.PageView;
import com.welvetra.mquran.DisplayMutashabihatActivity;
import com.welvetra.mquran.Launcher;
import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A long press on the similar-verse marker of a verse in the reader lists its group; a child opens the reader. */
@RunWith(RobolectricTestRunner.class)
public class SimilarVersesTest {

    @Test
    public void openTheSimilarVersesOfAMarkedVerse() throws Exception {
        Screens.startWithExpansion();
        PagesActivity pages = Robolectric.buildActivity(PagesActivity.class,
                new Intent().putExtra("MOVE_TO", Position.parse("V1_2"))).setup().get();
        Launcher.settle();
        PageView marked = null;
        // Only pages the pager has already created are scanned, and the loop stops at the first
        // page that has a marker.
        for (int i = 0; i < pages.pager.getChildCount() && marked == null; i++) {
            View child = pages.pager.getChildAt(i);
            if (!(child instanceof PageView)) continue;
            // Each page is measured, laid out and drawn at 480 by 800 into a bitmap before
            // mutashabihatRects is read, so the map is read only after a draw.
            child.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            child.layout(0, 0, 480, 800);
            child.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
            if (!((PageView) child).mutashabihatRects.isEmpty()) marked = (PageView) child;
        }
        assertNotNull("a page with a similar-verse marker", marked);
        // This takes the first rectangle of the first entry in the map.
        RectF marker = ((List<RectF>) marked.mutashabihatRects.values().iterator().next()).get(0);
        long t = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, at the marker's centre; the settle that follows lets the
        // screen act on it.
        marked.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, marker.centerX(), marker.centerY(), 0));
        Launcher.settle();
        Intent asked = shadowOf(pages).getNextStartedActivityForResult().intent;
        assertEquals(DisplayMutashabihatActivity.class.getName(), asked.getComponent().getClassName());
        String link = ((Position) asked.getParcelableExtra("LINK")).toText();
        // The link must be one of the three positions, tested as a substring of the
        // space-separated list.
        assertTrue(link, "V1_2 V2_3 V3_4".contains(link));

        DisplayMutashabihatActivity similar = Robolectric.buildActivity(DisplayMutashabihatActivity.class, asked)
                .setup().get();
        Launcher.settle();
        ExpandableListView groups = similar.findViewById(R.id.searchResultList);
        // There is one group, and its header row contains "ipsum dolor".
        assertEquals(1, groups.getExpandableListAdapter().getGroupCount());
        assertNotNull(Screens.containing(Screens.rows(groups).get(0), "ipsum dolor"));
        groups.expandGroup(0);
        Launcher.settle();
        // Once the group is expanded it has two children, which are the rows that can open the
        // reader.
        assertEquals(2, groups.getExpandableListAdapter().getChildrenCount(0));
        View child = Screens.rows(groups).get(1);
        // Flat position 1 is the first child, under the header at 0.
        groups.performItemClick(child, 1, 0);
        Intent reader = shadowOf(similar).getNextStartedActivity();
        assertEquals(PagesActivity.class.getName(), reader.getComponent().getClassName());
        String opened = ((Position) reader.getParcelableExtra("MOVE_TO")).toText();
        // The opened position must differ from the starting link and still belong to the same
        // group.
        assertTrue(opened, !opened.equals(link) && "V1_2 V2_3 V3_4".contains(opened));
    }
}
