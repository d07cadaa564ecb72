package app.reader;

import app.player.PlayerManager;

/**
 * A PlayerManager carrying an integer code fixed at construction.
 */
public final class IndexHolder extends PlayerManager {
    public final int code;
    public IndexHolder(int code) {
        this.code = code;
    }
}
