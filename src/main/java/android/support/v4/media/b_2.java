package android.support.v4.media;

import app.quran.position.ParcelCreator;

/** The creator of app.quran.position's entities and positions under the name its callers use (see ParcelCreator). */
public final class b_2 extends ParcelCreator {
    public b_2(int type) {
        super(type);
    }
}
