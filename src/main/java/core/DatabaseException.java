/*
 * Unchecked, so callers of the entity layer are not forced to catch it; the cause keeps the
 * original failure.
 */
package core;

/** A failed query, save or delete of the entity layer. */
public class DatabaseException extends RuntimeException {
    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
