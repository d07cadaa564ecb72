/*
 * Keeps the reader in step with the page pager of a PagesActivity. Whenever the scroll state
 * changes, the page views other than the current one are refreshed with the controller's playback
 * speed. When a page is selected, the pager item is mapped to a page, stored as the controller's
 * current page and saved, and the activity's reciter and controls are updated.
 */
package app.reader;

import android.support.v4.media.AppHelpers;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.expansion.ExpansionStorage;
import app.index.Page;
import androidx.viewpager.widget.ViewPager;

import com.welvetra.mquran.PagesActivity;

public final class PagerListener implements ViewPager.OnPageChangeListener {
   public final PagesActivity activity;
   public PagerListener(PagesActivity activity) {
      this.activity = activity;
   }
   public final void onPageScrolled(int position, float offset, int offsetPixels) {
   }
   public final void onPageScrollStateChanged(int state) {
      // Refreshes every page view except the current one.
      for(int index = 0; index < this.activity.pager.getChildCount(); ++index) {
         // Children are matched by their tag, the adapter position; their index is not the item.
         if(!Integer.valueOf(PlaybackController.getInstance().pager.getCurrentItem()).equals(this.activity.pager.getChildAt(index).getTag())) {
            View child = this.activity.pager.getChildAt(index);
            if(child instanceof PageView) {
               ((PageView)child).update(PlaybackController.getInstance().playbackSpeed);
            }
         }
      }

   }
   public final void onPageSelected(int position) {
      PagesActivity activity = this.activity;

      try {
         PlaybackController controller = PlaybackController.getInstance();
         // The item is read from the controller's pager, not from position, which is used only in
         // the error message.
         int currentItem = PlaybackController.getInstance().pager.getCurrentItem();
         int pageNumber = controller.pagesAdapter.pageNumberAt(currentItem);
         Page page = controller.quranData.getPageAt(pageNumber, ExpansionStorage.getInstance(controller.activity));
         // The drawer receives the page even when it is null; only a page that was found changes
         // the controller.
         activity.positionDrawer.setPage(page);
         if(page != null) {
            PlaybackController current = PlaybackController.getInstance();
            current.currentPage = page;
            current.saveLastPosition();
            activity.applyReciter(PlaybackController.getInstance().loadPageData(page));
         }
      } catch (Exception e) {
         AppHelpers.log(Log.ERROR, "PAGE", "Unable to set page " + position, e);
         AppHelpers.toast(Toast.LENGTH_LONG, activity, "" + e, e, 1);
      }

      // Controls are updated even when the lookup failed.
      activity.updateControls();
   }
}
