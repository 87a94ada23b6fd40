// Stand-in for the processing engine's data registry: the data objects (such as beam geometries) a source has announced.
package no.torteno.korona.computation.registry;

import java.util.ArrayList;
import java.util.List;

public class DataRegistry {
    private final List<Object> objects = new ArrayList<>();

    public void register(Object object) {
        objects.add(object);
    }

    public void unregister(Object object) {
        objects.remove(object);
    }

    public List<Object> getObjects() {
        return List.copyOf(objects);
    }

    /** The first object of that type, or null. */
    @org.jetbrains.annotations.Nullable
    public <T> T lookup(Class<T> type) {
        return objects.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }
}
