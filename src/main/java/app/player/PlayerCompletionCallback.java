/*
 * Implementations receive the finished AudioPlayer itself, so one callback can serve several
 * players.
 */
package app.player;

/**
 * Told when a player has played its source to the end.
 */
public interface PlayerCompletionCallback {
    void onComplete(AudioPlayer player);
}
