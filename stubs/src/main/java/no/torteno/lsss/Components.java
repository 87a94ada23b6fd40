// Stand-in for the desktop host's component lookup: the toolbars, registries and modules the host has made, by type.
package no.torteno.lsss;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * The host registers each component it makes; plug-ins look them up by type.
 */
public class Components {
    private final List<Object> components = new CopyOnWriteArrayList<>();

    public void register(Object component) {
        components.add(component);
    }

    /**
     * The first registered component of the type, or null when there is none.
     */
    @Nullable
    public <T> T lookup(Class<T> type) {
        return components.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /** {@link #lookup(Class)}. */
    @Nullable
    public <T> T get(Class<T> type) {
        return lookup(type);
    }

    /** {@link #lookup(Class)}. */
    @Nullable
    public <T> T find(Class<T> type) {
        return lookup(type);
    }

    /** All registered components of the type, in the order registered. */
    public <T> List<T> getAll(Class<T> type) {
        return components.stream().filter(type::isInstance).map(type::cast).toList();
    }
}
