/*
 * Tracks description-to-code pairs and the next free code, which is one above the highest code
 * put. A removal leaves next as it was until commit recomputes it from the codes that remain.
 */
package no.torteno.promus.lsss.engine.database;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The codes of the growing settings or preprocessing descriptions stored for a survey: each description has one
 * code, and a new description gets the next free one.
 */
final class SettingsCodes {
    private final Map<String, Integer> codes = new HashMap<>();
    private int next;

    void put(String description, int code) {
        codes.put(description, code);
        // Example: putting codes 0 and 4 leaves next at 5. Putting the same description again
        // replaces its code, but next never falls here.
        next = Math.max(next, code + 1);
    }

    Map<String, Integer> getCodes() {
        return Collections.unmodifiableMap(codes);
    }

    /**
     * The code the next new description gets.
     */
    int count() {
        return next;
    }

    void remove(String description) {
        codes.remove(description);
    }

    /**
     * After removals: the codes above the highest one still used are free again.
     */
    void commit() {
        next = codes.values().stream().mapToInt(code -> code + 1).max().orElse(0);
    }

    void clear() {
        codes.clear();
        next = 0;
    }
}
