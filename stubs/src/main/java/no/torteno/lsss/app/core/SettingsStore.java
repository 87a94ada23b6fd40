// Stand-in for the desktop host's stored settings: text values kept under each setting's name.
package no.torteno.lsss.app.core;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class SettingsStore {
    private final Map<String, String> values = new ConcurrentHashMap<>();

    public Optional<String> get(String name) {
        return Optional.ofNullable(values.get(name));
    }

    public void put(String name, Optional<String> value) {
        value.ifPresentOrElse(v -> values.put(name, v), () -> values.remove(name));
    }
}
