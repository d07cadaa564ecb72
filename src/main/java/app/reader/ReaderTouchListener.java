/*
 * Routes each touch on a page. In selection mode 2 it moves the selection corners, while a
 * prompter thread runs it drives the prompter, and otherwise it hands the event to the gesture
 * detector. Selection state lives in PageView's fields, and prompter state lives in
 * PlaybackController's settingsHolder.
 */
package app.reader;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.index.Section;

public final class ReaderTouchListener implements View.OnTouchListener {

    public final PageView pageView;
    public final PagesAdapter host;
    public final GestureDetector detector;

    public ReaderTouchListener(PagesAdapter host, PageView pageView,
                               GestureDetector detector) {

        this.host = host;
        this.pageView = pageView;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Handle selection mode
        if (this.pageView.selectionMode == 2) {

            float x = event.getX();
            float y = event.getY();

            // The handle under the finger picks what is dragged: pendingRedraw true moves the end
            // corner, false the start corner. End is tested first, so it wins where the handles
            // overlap. A touch on neither handle keeps the previous choice.
            if (this.pageView.selectEndHandle != null &&
                    this.pageView.selectEndHandle.contains(x, y)) {
                this.pageView.pendingRedraw = true;
            } else if (this.pageView.selectStartHandle != null &&
                    this.pageView.selectStartHandle.contains(x, y)) {
                this.pageView.pendingRedraw = false;
            }

            // Calculate scaled x coordinate on the original page content
            float scaledX = (x - this.pageView.contentLeft) *
                    this.pageView.page.start.size /
                    (this.pageView.contentRight - this.pageView.contentLeft);

            // Find the line under the drag point
            Section currentSection = this.pageView.lineAt(x, y);
            // scaledX maps the touch from the content span to page.start.size units. For example,
            // contentLeft 100, contentRight 600, size 1000 and x 350 give 250*1000/500 = 500. The
            // corners update only when the touch lies on a line.
            if (currentSection != null) {
                // The line's index on the page is the row stored in selectTop and selectBottom.
                int newVerse = this.pageView.page.sections.indexOf(currentSection);

                if (this.pageView.pendingRedraw) {
                    // Dragging end handle - update bottom-right
                    this.pageView.selectRight = (int)scaledX;
                    this.pageView.selectBottom = newVerse;
                    // Ensure top-left remains set
                    if (this.pageView.selectTop == -1) {
                        // A selectTop of -1 means unset, so the first drag of the end handle also
                        // places the start corner at the same point, giving a one-point selection.
                        this.pageView.selectTop = newVerse;
                        this.pageView.selectLeft = (int)scaledX;
                    }

                    this.pageView.postInvalidate();
                } else {
                    // Dragging start handle - update top-left
                    this.pageView.selectLeft = (int)scaledX;
                    this.pageView.selectTop = newVerse;
                    // Ensure bottom-right remains set
                    if (this.pageView.selectBottom == -1) {
                        // The start handle works the same way: an unset bottom takes the dragged
                        // point.
                        this.pageView.selectBottom = newVerse;
                        this.pageView.selectRight = (int)scaledX;
                    }

                    this.pageView.postInvalidate();
                }
            }

            // Every event is consumed in selection mode, even off a line, so the gesture detector
            // sees no taps or long presses until the mode changes.
            return true;
        } else {
            // Touches go to the prompter while it is shown
            if (event.getAction() == MotionEvent.ACTION_DOWN &&
                    PlaybackController.getInstance().settingsHolder != null &&
                    PlaybackController.getInstance().settingsHolder.thread != null) {
                // While the prompter thread exists, a press sets drawerReady, a release or cancel
                // clears it, and a move sets the prompter's Y to the finger. Each of these events
                // is consumed.
                PlaybackController.getInstance().settingsHolder.drawerReady = true;
                return true;

            } else if ((event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) &&
                    PlaybackController.getInstance().settingsHolder != null) {
                // A release with a settingsHolder but no thread is not consumed and falls through
                // to the detector below.
                if (PlaybackController.getInstance().settingsHolder.thread != null) {
                    PlaybackController.getInstance().settingsHolder.drawerReady = false;
                    return true;

                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE &&
                    PlaybackController.getInstance().settingsHolder != null &&
                    PlaybackController.getInstance().settingsHolder.thread != null) {
                PlaybackController.getInstance().settingsHolder.prompter.setPrompterYPos((int) event.getY());
                PlaybackController.getInstance().settingsHolder.prompter.postInvalidate();
                return true;

            }
        }

        // Anything not consumed above goes to the GestureDetector, including every event when
        // settingsHolder is null.
        return detector.onTouchEvent(event);
    }

}
