/*
 * Collects every object passed to register in one static list, kept for the life of the process
 * and never cleared here.
 */
package ads;

import java.util.ArrayList;
import java.util.List;

/** Keeps the "ADS" objects that the entity list and edit screens create from their arguments. */
public final class AdsRegistry {
    public static final List<Object> registered = new ArrayList<Object>();

    private AdsRegistry() {
    }

    public static void register(Object ads) {
        registered.add(ads);
    }
}
