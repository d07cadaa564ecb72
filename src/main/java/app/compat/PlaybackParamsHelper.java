/*
 * Each setter returns whatever the platform setter returns, so calls can be chained, and a null
 * params skips the platform call entirely.
 */
package app.compat;

import android.media.PlaybackParams;

/**
 * API 23 calls kept apart so older devices never load PlaybackParams. When getPlaybackParams
 * answered null, nothing is set and null is handed back.
 */
public final class PlaybackParamsHelper {

    public static PlaybackParams setSpeed(PlaybackParams params, float speed) {
        return params == null ? null : params.setSpeed(speed);
    }

    public static PlaybackParams setPitch(PlaybackParams params, float pitch) {
        return params == null ? null : params.setPitch(pitch);
    }
}
