// Stand-in for the desktop host's plain data of a view module: what a module shows, as named values for JSON.
package no.torteno.lsss.modules.pojodata;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import no.torteno.tools.param.Unit;
import no.torteno.tools.util.JsonUtil;

/**
 * Named values in the order they were added: texts, numbers, nested data, and numbers with a unit (written as
 * {@code {"value": v, "unit": "symbol"}}).
 */
public final class PojoData {
    private static final PojoData EMPTY = new PojoData("", Map.of());

    private final String name;
    private final Map<String, Object> values;

    private PojoData(String name, Map<String, Object> values) {
        this.name = name;
        this.values = Collections.unmodifiableMap(values);
    }

    public static PojoData empty() {
        return EMPTY;
    }

    /**
     * @param name the module's name the data are kept under
     */
    public static Builder newBuilder(String name) {
        return new Builder(name);
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    /** The values as a JSON object; nested data as nested objects. */
    public String toJson() {
        return JsonUtil.JSON_MAPPER.writeValueAsString(toMap());
    }

    private Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key, value instanceof PojoData data ? data.toMap() : value));
        return map;
    }

    public static final class Builder {
        private final String name;
        private final Map<String, Object> values = new LinkedHashMap<>();

        private Builder(String name) {
            this.name = name;
        }

        /** A builder of nested data. */
        public Builder newBuilder() {
            return new Builder("");
        }

        public Builder with(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder with(String key, Unit unit, Number value) {
            Map<String, Object> withUnit = new LinkedHashMap<>();
            withUnit.put("value", value);
            withUnit.put("unit", unit.getSymbol());
            values.put(key, withUnit);
            return this;
        }

        /** Adds all the values of other data. */
        public Builder with(PojoData data) {
            values.putAll(data.values);
            return this;
        }

        public PojoData build() {
            return new PojoData(name, new LinkedHashMap<>(values));
        }
    }
}
