// Stand-in for the desktop host's overlay registry: the overlays plug-ins offer, per kind of view.
package no.torteno.lsss.echogram;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import no.torteno.lsss.gui.echogram.layer.EchogramLayer;

/**
 * Plug-ins register overlays through {@link #forView}; the host reads them back with {@link #getOverlays} and
 * creates a layer from each for every view of that kind.
 */
public class OverlayRegistry {

    /**
     * One registered overlay: its layer is made from the host's overlay context and the view.
     *
     * @param neighbour the name of the overlay this one is placed relative to
     */
    public record Overlay<V>(Class<V> viewType, OverlayDescriptor descriptor,
                             BiFunction<OverlayContext, V, ? extends EchogramLayer> factory, Placement placement,
                             String neighbour) {
    }

    private final List<Overlay<?>> overlays = new ArrayList<>();

    public <V> ViewOverlays<V> forView(Class<V> viewType) {
        return (descriptor, factory, placement, neighbour) ->
                overlays.add(new Overlay<>(viewType, descriptor, factory, placement, neighbour));
    }

    /**
     * The overlays registered for the given kind of view, in the order they were registered.
     */
    @SuppressWarnings("unchecked")
    public <V> List<Overlay<V>> getOverlays(Class<V> viewType) {
        return overlays.stream().filter(o -> o.viewType().equals(viewType)).map(o -> (Overlay<V>) o).toList();
    }

    /**
     * Registers overlays for one kind of view.
     */
    public interface ViewOverlays<V> {
        void register(OverlayDescriptor descriptor, BiFunction<OverlayContext, V, ? extends EchogramLayer> factory,
                      Placement placement, String neighbour);
    }
}
