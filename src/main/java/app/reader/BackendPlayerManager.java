/*
 * Adds only an immutable int, set once by the constructor, to PlayerManager.
 */
package app.reader;

import app.player.PlayerManager;

/**
 * A PlayerManager carrying an integer code fixed at construction.
 */
public final class BackendPlayerManager extends PlayerManager {
    public final int code;
    public BackendPlayerManager(int code) {
        this.code = code;
    }
}
