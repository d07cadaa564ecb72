package app.codec;

/** Thrown by a_2.H, which decodes nothing. */
public class LicenseDecodeException extends Exception {
    public LicenseDecodeException(String message) {
        super(message);
    }
}
