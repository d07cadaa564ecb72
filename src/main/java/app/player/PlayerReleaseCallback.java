package app.player;

/**
 * Told when a player has played its source to the end.
 */
public interface PlayerReleaseCallback {
    void onComplete(AudioPlayer player);
}
