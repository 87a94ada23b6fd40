// Stand-in for the desktop host's builder of numeric view info.
package no.torteno.lsss.module.info;

import java.util.LinkedHashMap;
import java.util.Map;

import no.torteno.tools.param.Unit;

public final class InfoBuilder {
    private final String name;
    private final Map<String, Object> entries = new LinkedHashMap<>();

    InfoBuilder(String name) {
        this.name = name;
    }

    /** A builder for a nested part. */
    public InfoBuilder child() {
        return new InfoBuilder(name);
    }

    public InfoBuilder put(String key, String value) {
        entries.put(key, value);
        return this;
    }

    public InfoBuilder put(String key, Info value) {
        entries.put(key, value);
        return this;
    }

    public InfoBuilder put(String key, Unit unit, Object value) {
        entries.put(key, new Info.Value(unit, value));
        return this;
    }

    /** Takes over the entries of a part built apart. */
    public InfoBuilder merge(Info part) {
        entries.putAll(part.getEntries());
        return this;
    }

    public Info build() {
        return new Info(name, entries);
    }
}
