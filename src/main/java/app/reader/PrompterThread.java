/*
 * Worker loop that posts a band step to the UI every delayMillis until the pager leaves savedPage
 * or a step reaches the end. On a page change it clears the band and resets the spinner; when the
 * band reaches the end it posts the page-turn step instead.
 */
package app.reader;

public final class PrompterThread extends Thread {

	public final PrompterController owner;

	public PrompterThread(PrompterController owner) {
		this.owner = owner;
	}
	
	public volatile boolean running;
	
	@Override
	public void run() {
		owner.pageChanged = false;
		running = false;
		owner.prompter.post(new PrompterTask(this, 0));
		boolean pageChanged;
		boolean showNext;
		do {
			// While drawerReady is true no steps are posted, but the loop keeps sleeping and
			// checking.
			if (!owner.drawerReady) {
				owner.prompter.post(new PrompterTask(this, 1));
			}
			try {
				Thread.sleep(owner.delayMillis);
			} catch (InterruptedException e) {
			
			}
			int newPage = (PlaybackController.getInstance().pager.getCurrentItem());
			if (newPage != owner.savedPage) {
				owner.pageChanged = true;
			}
			pageChanged = owner.pageChanged;
			showNext = (pageChanged || running);
		} while (!showNext);
		// Cleared before the final posts so a later startPrompter can launch a new thread.
		owner.thread = null;
		if(pageChanged) {
			owner.prompter.setPrompterYPos(-1);
			owner.spinner.post(new PrompterTask(this, 3));
			owner.prompter.postInvalidate();
		} else {
			Runnable action = new PrompterTask(this, 2);
			owner.pager.post(action);
		}
	}
}
