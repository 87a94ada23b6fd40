package no.torteno.tools.help;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;

/**
 * A registry of help sets. Keys are any object - they are weakly referenced, so
 * when the object is gone, the associated help set is automatically gone as well.
 */
@SuppressWarnings("WeakerAccess")
public class HelpRegistry {

    /**
     * Weak keys are compared by identity (==), not equals. Each distinct key object gets its own
     * empty help set, which can be collected once the key is.
     */
    private static final LoadingCache<Object, HelpSet> CACHE = CacheBuilder.newBuilder()
            .weakKeys()
            .build(new HelpSetLoader());

    private HelpRegistry() {
    }

    public static HelpSet getHelpSet(Object key) {
        return CACHE.getUnchecked(key);
    }

}
