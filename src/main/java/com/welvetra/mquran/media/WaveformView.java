/*
 * Draws an audio waveform bitmap stretched over the view, with a green vertical line at the
 * playback position, and seeks the current audio player when the view is touched. setData builds
 * the bitmap from a stream that holds a width int, a half-height int and then one level byte per
 * column, or it draws a flat placeholder when there is no stream. setBitmap swaps the bitmap in
 * and recycles the old one. Touch events go to a gesture detector and then seek the
 * PlayerManager's current player in proportion to the x coordinate.
 */
package com.welvetra.mquran.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.player.AudioPlayer;
import app.player.PlaybackListener;
import app.player.PlayerManager;

import gesture.SeekListener;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * View to display Wave Form and to allow seek
 * 
 */
public class WaveformView extends View {

	/**
	 * These two paints are only used by onDraw; setData builds its own local paints in other
	 * colours for the bitmap.
	 */
	public final Paint progressPaint;
	public final Paint basePaint;
	public final GestureDetector gestureDetector;
	public Bitmap waveBitmap;
	/**
	 * playPosition and playLength must use the same unit; the position line is hidden while either
	 * is 0.
	 */
	public int playPosition;
	public int playLength;
	/**
	 * Must be a PlayerManager or null, because onTouchEvent casts it.
	 */
	public PlaybackListener player;

	public WaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// We don't want keybaord focus
		setFocusable(false);

		// Paint for the background
		basePaint = new Paint();
		basePaint.setAntiAlias(true);
		basePaint.setStrokeWidth(6f);
		basePaint.setColor(Color.BLACK);
		basePaint.setStyle(Paint.Style.FILL);

		// Paint for the playback position
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setStrokeWidth(6f);
		progressPaint.setColor(Color.GREEN);
		progressPaint.setStyle(Paint.Style.FILL);

		gestureDetector = new GestureDetector(context, new SeekListener(this));

	}

	public Bitmap getBitmap() {
		return waveBitmap;
	}

	public PlaybackListener getPlayer() {
		return player;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int viewWidth = getMeasuredWidth();
		int viewHeight = getMeasuredHeight();
		// The background is painted before the bitmap check, so a view without data still shows
		// solid black.
		canvas.drawRect(new Rect(0, 0, viewWidth, viewHeight), basePaint);

		if (waveBitmap == null) {
			// No Bitmap
			return;
		}

		// The whole bitmap is scaled to the view size, so the 100x100 placeholder also fills the
		// view.
		canvas.drawBitmap(waveBitmap,
				new Rect(0, 0, waveBitmap.getWidth(), waveBitmap.getHeight()),
				new Rect(0, 0, viewWidth, viewHeight), null);
		if (playPosition != 0 && playLength != 0) {
			// Computed in int arithmetic before conversion: playPosition 30000, width 600 and
			// length 60000 give x = 300.
			float x = playPosition * viewWidth / playLength;
			canvas.drawLine(x, 0, x, viewHeight, progressPaint);
		}

	}

	/**
	 * The previous bitmap is recycled, so a caller must not keep drawing a bitmap it handed in
	 * earlier.
	 */
	public void setBitmap(Bitmap waveBitmap) {
		Bitmap old = this.waveBitmap;
		this.waveBitmap = waveBitmap;
		if (old != null) {
			old.recycle();
		}
	}

	/**
	 * Data read from an asset
	 * 
	 * @param is
	 * @throws IOException
	 */
	public void setData(AssetFileDescriptor is) throws IOException {
		// A missing descriptor falls through to the placeholder branch.
		if (is == null) {
			Log.i("View", "No data found");
			setData((InputStream) null);
		} else
			setData(is.createInputStream());
	}

	/**
	 * Set wave form data: the width and the half height as ints, then one
	 * level byte per column. Without a stream a flat line is drawn.
	 * 
	 * @param stream
	 *            input stream
	 * @throws IOException 
	 */
	private void setData(InputStream stream) throws IOException {

		Paint progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setStrokeWidth(6f);
		progressPaint.setColor(Color.RED);

		Paint basePaint = new Paint();
		basePaint.setAntiAlias(true);
		basePaint.setStrokeWidth(6f);
		basePaint.setColor(Color.BLUE);

		Paint quietPaint = new Paint();
		quietPaint.setAntiAlias(true);
		quietPaint.setStrokeWidth(6f);
		quietPaint.setColor(Color.CYAN);

		if (stream == null) {
			// No stream
			Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			for (int i = 0; i < 100; i++) {
				canvas.drawLine(i, 49, i, 51, basePaint);
			}
			android.support.v4.media.AppHelpers.info("WAVEFORM", "Set bitmap");
			setBitmap(bitmap);
			
		} else {

			DataInputStream is = new DataInputStream(stream);
			// DataInputStream reads big-endian ints; height is half the bitmap height, so the
			// bitmap is 2*height tall with its centre row at height.
			int width = is.readInt();
			int height = is.readInt();

			Bitmap bitmap = Bitmap.createBitmap(width, height * 2, Bitmap.Config.RGB_565);

			Canvas canvas = new Canvas(bitmap);

			{
				int x = 0;
				boolean quiet = false;
				int quietNum = 0;

				// One column is drawn per byte until available() reports 0, so x runs from 0 up to
				// the byte count; columns past width fall outside the bitmap.
				while (is.available() > 0) {

					// Bytes are signed (-128 to 127), so negative values also count as low; a
					// level of 30 draws a stroke from height+30 to height-30.
					byte v = is.readByte();

					// More than 10 low levels in a row switch the colour
					if (v < 40) {
						quietNum++;
					} else {
						if (quietNum > 10)
							quiet = !quiet;
						quietNum = 0;
					}
					if (!quiet) {

						canvas.drawLine(x, height + v, x, height - v,
								quietPaint);
					} else {
						canvas.drawLine(x, height + v, x, height - v,
								basePaint);
					}
					x++;

				}
			}

			android.support.v4.media.AppHelpers.info("WAVEFORM", "Set bitmap");
			setBitmap(bitmap);

			is.close();
		}
		// Requests a redraw with the new bitmap in both branches.
		invalidate();

	}

	/**
	 * The stream is closed in finally even when parsing throws.
	 */
	public void setDataUri(Uri data) throws IOException {
		InputStream is = getContext().getContentResolver()
				.openInputStream(data);
		try {
			setData(is);
		} finally {
			android.support.v4.media.AppHelpers.closeQuietly(is);
		}
	}

	public void setPlayer(PlaybackListener player) {
		this.player = player;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Gesture detection first, then seek
		gestureDetector.onTouchEvent(event);

		float rawx = event.getX();

		Log.i("TOUCH", "touched at " + rawx + "," + event.getY());

		// Seek proportionally to the touched position
		PlayerManager manager = (PlayerManager) player;
		AudioPlayer audioPlayer = manager == null ? null : manager.currentPlayer;
		// Multiplied before dividing: duration 120000, x 150 and width 600 give 30000; the
		// position is 0 when there is no player.
		int position = (audioPlayer == null ? 0 : audioPlayer.getDuration()) * (int) rawx / getWidth();
		if (audioPlayer != null) {
			audioPlayer.seekTo(position);
		}

		int index = event.getActionIndex();
		switch (event.getActionMasked()) {
		// Returning true on ACTION_DOWN makes the view receive the following MOVE and UP events,
		// so dragging keeps seeking.
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			invalidate();
			return true;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			return true;
		case MotionEvent.ACTION_POINTER_UP:
			break;
		}

		// Other actions are not handled
		return false;

	}
}
