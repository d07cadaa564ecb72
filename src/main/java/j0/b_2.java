package j0;

import android.media.AudioAttributes;

/**
 * Equality and hashing follow only a; b is ignored, and a must be non-null first.
 */
// androidx.media (AudioAttributesImpl) is not on the class path.
public final class b_2 {
    public AudioAttributes a;
    public int b = -1;

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof b_2)) {
            return false;
        }
        return a.equals(((b_2) o).a);
    }

    @Override
    public final int hashCode() {
        return a.hashCode();
    }

    @Override
    public final String toString() {
        return "AudioAttributesCompat: audioattributes=" + a;
    }
}
