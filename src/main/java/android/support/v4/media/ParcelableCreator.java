package android.support.v4.media;

import app.quran.position.ParcelCreator;

/** The creator of app.quran.position's entities and positions under the name its callers use (see ParcelCreator). */
public final class ParcelableCreator extends ParcelCreator {
    public ParcelableCreator(int type) {
        super(type);
    }
}
