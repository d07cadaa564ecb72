/*
 * Abstract base for a catalog media source that holds a key, a display title, a source label, two
 * file-name patterns and a version. Subclasses decide which versions they accept and which numeric
 * type they report. Sources sort by title alone.
 */
package app.expansion;

/**
 * The source of some medias, as defined by its provider
 */
public abstract class ExpansionSource implements Comparable {

    /**
     * The only mutable field. ExpansionStorage.loadProviders fills it in when it is still null.
     */
    public Integer version;
    public final String title;
    public final String source;
    public final String key;
    public final String audioFormat;
    public final String dataFormat;

    public abstract boolean matches(Integer version);
    public abstract int getType();

    public ExpansionSource(String key, String name, String src, String audioFmt, String dataFmt, Integer version) {
        this.title=name;
        this.source=src;
        this.audioFormat=audioFmt;
        this.dataFormat=dataFmt;
        this.key=key;
        this.version=version;
    }

    @Override
    public final int compareTo(Object arg0) {
        ExpansionSource oth=(ExpansionSource)arg0;
        int c = title.compareTo(oth.title);
        return c;
    }
}
