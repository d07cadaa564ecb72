package app.reader;

import android.media.MediaPlayer;

import app.menu.PagesMenuCallback;
import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.R;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

	public final PagesMenuCallback holder;
	
	public PlaybackCompletionListener(PagesMenuCallback holder) {
		this.holder = holder;
	}
	
	/**
	 * When playback ends, record and play show again and pause is hidden. holder.target must be a
	 * PagesActivity, or the cast throws.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		((PagesActivity) holder.target).actionMenu.findItem(R.id.menu_record).setVisible(true);
		((PagesActivity) holder.target).actionMenu.findItem(R.id.menu_play).setVisible(true);
		((PagesActivity) holder.target).actionMenu.findItem(R.id.menu_pause).setVisible(false);
	}
}
