/*
 * A provider-backed audio source built from a provider's contents.txt. It accepts versions in an
 * inclusive range, reports type 2 and resolves relative paths against its base URL.
 */
package app.expansion;

/**
 * * The source of some medias, as defined by its provider
 */
public final class MediaSource extends ExpansionSource {

    public final int minVersion, maxVersion;
    public final String baseUrl;

    public MediaSource(String key, String recName, String recSource, int minVersion, int maxVersion, String baseUrl) {
        // The version is passed as null, so loadProviders assigns it from the reciter catalog.
        super(key, recName, recSource, "%03d%03d.mp3",  "%03d%03d.dat", null);
        this.minVersion=minVersion;
        this.maxVersion=maxVersion;
        this.baseUrl=baseUrl;
    }

    @Override
    public boolean matches(Integer version) {
        // The range is inclusive: with 1 and 30, both 1 and 30 match. A null argument throws
        // NullPointerException on unboxing.
        return version>=minVersion && version<=maxVersion;
    }

    @Override
    public int getType() {
        return 2;
    }

    public String resolveUrl(String path) {
        return baseUrl.endsWith("/")?baseUrl+path:baseUrl+"/"+path;
    }
}
