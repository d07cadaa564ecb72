package app.expansion;

/**
 * * The source of some medias, as defined by its provider
 */
public final class PlayStoreSource extends ExpansionSource {


    public PlayStoreSource(String key, String recName, Integer version, String recKey) {
        super(key,recName, "Playstore","","", version);
        this.localKey = recKey;
    }

    public final String localKey;

    @Override
    public boolean matches(Integer version) {
        // Fixed inclusive range 1 to 30. The argument is unboxed, so null throws.
        return version>=1 && version<=30;
    }

    @Override
    public int getType() {
        return 4;
    }
}
