// Stand-in for the desktop host's numeric view info: what a numeric module shows, as a tree of named values.
package no.torteno.lsss.module.info;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import no.torteno.tools.param.Unit;

/**
 * Each entry is a text, a nested {@code Info} or a {@link Value} with its unit, in the order put.
 */
public final class Info {

    /** A value with its unit. */
    public record Value(Unit unit, Object value) {
    }

    private final String name;
    private final Map<String, Object> entries;

    Info(String name, Map<String, Object> entries) {
        this.name = name;
        this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    public static Info empty() {
        return new Info("", Map.of());
    }

    public static InfoBuilder builder(String name) {
        return new InfoBuilder(name);
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getEntries() {
        return entries;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /** The entry of the key, or null. */
    public Object get(String key) {
        return entries.get(key);
    }
}
