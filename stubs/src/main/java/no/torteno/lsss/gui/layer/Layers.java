// Stand-in for the desktop host's list of overlay layers: every layer the host has made, on any view, found by type.
package no.torteno.lsss.gui.layer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * Layers are added as they are made, in that order.
 */
public class Layers {
    private final List<Object> layers = new CopyOnWriteArrayList<>();

    public void add(Object layer) {
        layers.add(layer);
    }

    /** The first layer of the type, or null when there is none. */
    @Nullable
    public <T> T find(Class<T> type) {
        return layers.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /** The layers of the type, in the order they were made. */
    public <T> List<T> findAll(Class<T> type) {
        return layers.stream().filter(type::isInstance).map(type::cast).toList();
    }
}
