/*
 * Turns touch gestures into actions. A horizontal fling moves the controller's pager by one item,
 * and a vertical scroll changes the given layout's height by the distance of each scroll step.
 */
package app.reader;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
{
   /**
    * The panel whose height the vertical scroll changes.
    */
   public final LinearLayout layout;

   public SwipeGestureListener(LinearLayout layout)
   {
      this.layout = layout;
   }

   // A fast horizontal fling turns to the previous or next page.
   public final boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY)
   {
      float endX = end.getX();
      float startX = start.getX();
      float deltaX = endX - startX;
      float endY = end.getY();
      float startY = start.getY();
      float deltaY = endY - startY;
      float absX = Math.abs(deltaX);
      float absY = Math.abs(deltaY);
      float absVelocityX = Math.abs(velocityX);
      // The move must be more horizontal than vertical and exceed 100 in both distance and
      // horizontal speed. A 150 by 40 move at 300 per second turns the page, but an 80 wide one
      // does not.
      if(absX > absY && absX > 100.0F && absVelocityX > 100.0F) {
         // A move to the right goes to the previous item, and a move to the left goes to the next.
         if(deltaX > 0.0F) {
            PlaybackController controller = PlaybackController.getInstance();
            int previous = controller.pager.getCurrentItem() - 1;
            controller.pager.setCurrentItem(previous);
         } else {
            PlaybackController controller = PlaybackController.getInstance();
            int next = controller.pager.getCurrentItem() + 1;
            controller.pager.setCurrentItem(next);
         }
      }

      // The fling is reported as handled whether or not it turned a page.
      return true;
   }

   // A vertical drag resizes the layout, never below a height of 20.
   public final boolean onScroll(MotionEvent start, MotionEvent end, float distanceX, float distanceY)
   {
      float endX = end.getX();
      float startX = start.getX();
      float deltaX = endX - startX;
      float endY = end.getY();
      float startY = start.getY();
      float deltaY = endY - startY;
      float absX = Math.abs(deltaX);
      float absY = Math.abs(deltaY);
      // Resizing needs more than 100 of vertical travel and no horizontal move that would pass the
      // fling's distance test.
      if(!(absX > absY && absX > 100.0F) && absY > 100.0F) {
         LinearLayout panel = this.layout;
         // Dragging down shrinks the panel and dragging up grows it: at height 300, a step of 15
         // gives 285 or 315.
         if(deltaY > 0.0F) {
            ViewGroup.LayoutParams params = panel.getLayoutParams();
            // absY is measured from the gesture start; each scroll callback applies only the
            // distance moved since the previous one.
            params.height = (int)((float)params.height - Math.abs(distanceY));
         } else {
            ViewGroup.LayoutParams params = panel.getLayoutParams();
            params.height = (int)((float)params.height + Math.abs(distanceY));
         }

         if(panel.getLayoutParams().height < 20) {
            panel.getLayoutParams().height = 20;
         }

         // The new height takes effect only after a layout request.
         panel.requestLayout();
      }

      return true;
   }
}
