/*
 * Cache loader for HelpRegistry that creates a new empty help set for every missing key, ignoring
 * the key.
 */
package no.torteno.tools.help;

import com.google.common.cache.CacheLoader;

@SuppressWarnings("NullableProblems")
class HelpSetLoader extends CacheLoader<Object, HelpSet> {

    public HelpSet loadHelpSet(Object key) {
        return new HelpSet();
    }

    public HelpSet load(Object key) {
        return loadHelpSet(key);
    }

}
