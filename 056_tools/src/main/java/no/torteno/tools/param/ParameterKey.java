/*
 * A typed setting key that reads its value from a settings map and falls back to its default.
 */
package no.torteno.tools.param;

import java.util.Map;

public class ParameterKey<P> {

    final P defaultValue;

    ParameterKey(P defaultValue) {
        this.defaultValue = defaultValue;
    }

    final P resolve(Map<ParameterKey<?>, Object> settings) {
        return (P)settings.getOrDefault(this, defaultValue);
    }

}
