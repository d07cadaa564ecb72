/*
 * Holds a platform AudioAttributes and a legacy stream type starting at -1, with equals, hashCode
 * and toString based on the held attributes only.
 */
package j0;

import android.media.AudioAttributes;

/**
 * Equality and hashing follow only a; legacyStreamType is ignored, and a must be non-null first.
 */
// androidx.media (AudioAttributesImpl) is not on the class path.
public final class AudioAttributesImplApi21 {
    public AudioAttributes a;
    public int legacyStreamType = -1;

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof AudioAttributesImplApi21)) {
            return false;
        }
        return a.equals(((AudioAttributesImplApi21) o).a);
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
