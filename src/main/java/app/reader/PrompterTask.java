/*
 * Runnable that PrompterThread posts to the UI thread, each doing one step chosen by action.
 * Action 0 resets the scroll and sets the band's height to 200 and its start position. Action 1
 * moves the band down by 2. Action 2 goes back one pager item and restarts the prompter. Any other
 * value resets the spinner to its first entry.
 */
package app.reader;

import android.support.v4.media.AppHelpers;

public final class PrompterTask implements Runnable {
	
	public final int action;
	public final PrompterThread owner;

	public PrompterTask(PrompterThread owner, int action) {
		this.action = action;
		this.owner = owner;
	}
	
	@Override
	public void run() {
		switch (action) {
		case 1:
			boolean out;
			AppHelpers.debug("PROMPTER", "Move prom ");
			// Until the page view has a bitmap rect, this step does nothing.
			if (owner.owner.prompter.getBitmapRect() != null) {
				owner.owner.prompter.prompterPos += 2;
				boolean isLastPos;
				// The band is at its last position when it reaches the bitmap height, or when it
				// passes a positive prompterYMax. For example, with height 800 and max 0, position
				// 798 is not last.
				if (owner.owner.prompter.prompterPos < (int) owner.owner.prompter.getBitmapRect().height()) {
					if (owner.owner.prompter.prompterYMax > 0 && owner.owner.prompter.prompterPos > owner.owner.prompter.prompterYMax) {
						isLastPos = true;
					} else {
						isLastPos = false;
					}
				} else {
					isLastPos = true;
				}
				if(!isLastPos) {
					int y = owner.owner.prompter.prompterPos;
					// Past half the view height the content scrolls by 2 as well; if the bitmap
					// moved, the band steps back 2 so it holds its place on screen.
					if(y > (owner.owner.prompter.getHeight() / 2)) {
						float bottom = owner.owner.prompter.getBitmapRect().bottom;
						owner.owner.prompter.scrollToY(2);
						float newBottom = owner.owner.prompter.getBitmapRect().bottom;
						if(newBottom != bottom) {
							owner.owner.prompter.prompterPos -= 2;
						}
					}
					owner.owner.prompter.postInvalidate();
				}
				if (owner.owner.prompter.prompterPos < (int) owner.owner.prompter.getBitmapRect().height()) {
					if (owner.owner.prompter.prompterYMax > 0 && owner.owner.prompter.prompterPos > owner.owner.prompter.prompterYMax) {
						out = true;
					} else {
						out = false;
					}
				} else {
					out = true;
				}
				// Reaching the end sets the thread's running flag, which ends the thread's loop.
				if(out) {
					owner.running = true;
				}
			}
			break;
		case 0:
			owner.owner.prompter.scrollToY(null);
			owner.owner.prompter.setPrompterHeight(200);
			owner.owner.prompter.setPrompterYPos(owner.owner.prompter.getPrompterYMin());
			break;
		case 2:
			PlaybackController sharedController = PlaybackController.getInstance();
			int currentPage = sharedController.pager.getCurrentItem();
			sharedController.pager.setCurrentItem(currentPage - 1);
			owner.owner.prompter.scrollToY(null);
			PrompterController.startPrompter(owner.owner);
			break;
		default:
			owner.owner.spinner.setSelection(0);
			break;
		}
	}
}
