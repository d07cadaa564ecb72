/*
 * A checked exception that carries only a message, passed unchanged to Exception.
 */
package app.codec;

/** Thrown by AppHelpers.H, which decodes nothing. */
public class LicenseDecodeException extends Exception {
    public LicenseDecodeException(String message) {
        super(message);
    }
}
