/*
 * Applies a pager move from the UI thread, holding the target item and the controller whose pager
 * it moves.
 */
package app.view;

import app.reader.PlaybackController;

/**
 * Kind 2: moves the reader's pager to the given item, posted by PlaybackController.showPage so the
 * move happens on the UI thread.
 */
public final class ScrollRunnable implements Runnable {

    public final int item;
    public final int kind;
    public final PlaybackController controller;

    public ScrollRunnable(int item, int kind, PlaybackController controller) {
        this.item = item;
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public void run() {
        // The controller's pager must exist when this runs.
        controller.pager.setCurrentItem(item);
    }
}
