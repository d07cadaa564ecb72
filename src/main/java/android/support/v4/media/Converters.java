package android.support.v4.media;

/** The readable name NavEntry uses for a_2.Z (stored icon code to drawable id). */
public final class Converters {
    private Converters() {
    }

    public static int toInt(Integer iconCode) {
        return a_2.Z(iconCode);
    }
}
