// Stand-in for the desktop host's overlay registry: the overlays plug-ins offer, per kind of view.
package no.torteno.lsss.echogram;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import no.torteno.lsss.gui.ModuleCategory;
import no.torteno.lsss.gui.ModuleKind;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.lsss.modules.DefaultState;
import no.torteno.tools.param.ParameterName;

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
                             BiFunction<OverlayContext, V, ?> factory, Placement placement,
                             String neighbour) {
    }

    /**
     * One registered module (a view, colour bar, echogram or numeric view), made from the host's context.
     */
    public record Module(ModuleCategory category, ParameterName name, String description, ModuleKind kind,
                         Function<OverlayContext, ?> factory, Placement placement, String neighbour) {
    }

    private final List<Overlay<?>> overlays = new ArrayList<>();
    private final List<Module> modules = new ArrayList<>();

    public <V> ViewOverlays<V> forView(Class<V> viewType) {
        return (descriptor, factory, placement, neighbour) ->
                overlays.add(new Overlay<>(viewType, descriptor, factory, placement, neighbour));
    }

    /**
     * Registers overlays on the views of a parent module type, in a chain; an overlay without a placement goes last.
     */
    public <V> ParentOverlays<V> forParent(Class<V> parentType) {
        return new ParentOverlays<>() {
            @Override
            public ParentOverlays<V> register(ParameterName name, String description, ModuleKind kind,
                    BiFunction<OverlayContext, V, ?> factory, Placement placement,
                    String neighbour) {
                overlays.add(new Overlay<>(parentType, new OverlayDescriptor(null, name), factory, placement, neighbour));
                return this;
            }
        };
    }

    /**
     * Registers modules of one category, in a chain; a module without a placement goes last.
     */
    public CategoryModules forCategory(ModuleCategory category) {
        return new CategoryModules() {
            @Override
            public CategoryModules register(ParameterName name, String description, ModuleKind kind,
                    Function<OverlayContext, ?> factory, Placement placement, String neighbour) {
                modules.add(new Module(category, name, description, kind, factory, placement, neighbour));
                return this;
            }
        };
    }

    /**
     * Registers modules of one category with their default state, in a chain.
     */
    public StatefulModules category(ModuleCategory category) {
        return new StatefulModules() {
            @Override
            public StatefulModules register(ParameterName name, String description, DefaultState state,
                    Function<OverlayContext, ?> factory, Placement placement, String neighbour) {
                modules.add(new Module(category, name, description, ModuleKind.MODULE, factory, placement, neighbour));
                return this;
            }
        };
    }

    /**
     * Registers the modules that belong to no category of the host's window.
     */
    public StatefulModules general() {
        return category(ModuleCategory.GENERAL);
    }

    /**
     * Registers overlays on the views of a parent module type with their default state, in a chain.
     */
    public <V> StatefulOverlays<V> overlays(Class<V> parentType) {
        return new StatefulOverlays<>() {
            @Override
            public StatefulOverlays<V> register(ParameterName name, String description, DefaultState state,
                    BiFunction<OverlayContext, V, ?> factory, Placement placement, String neighbour) {
                overlays.add(new Overlay<>(parentType, new OverlayDescriptor(null, name), factory, placement, neighbour));
                return this;
            }
        };
    }

    /**
     * The modules registered so far, in the order they were registered.
     */
    public List<Module> getModules() {
        return List.copyOf(modules);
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

    public interface ParentOverlays<V> {
        ParentOverlays<V> register(ParameterName name, String description, ModuleKind kind,
                                   BiFunction<OverlayContext, V, ?> factory,
                                   Placement placement, String neighbour);

        default ParentOverlays<V> register(ParameterName name, String description, ModuleKind kind,
                                           BiFunction<OverlayContext, V, ?> factory) {
            return register(name, description, kind, factory, Placement.AFTER, null);
        }
    }

    public interface StatefulModules {
        StatefulModules register(ParameterName name, String description, DefaultState state,
                                 Function<OverlayContext, ?> factory, Placement placement, String neighbour);

        default StatefulModules register(ParameterName name, String description, DefaultState state,
                                         Function<OverlayContext, ?> factory) {
            return register(name, description, state, factory, Placement.AFTER, null);
        }

        default StatefulModules register(ParameterName name, String description, Function<OverlayContext, ?> factory) {
            return register(name, description, DefaultState.ENABLED, factory, Placement.AFTER, null);
        }
    }

    public interface StatefulOverlays<V> {
        StatefulOverlays<V> register(ParameterName name, String description, DefaultState state,
                                     BiFunction<OverlayContext, V, ?> factory, Placement placement, String neighbour);

        default StatefulOverlays<V> register(ParameterName name, String description, DefaultState state,
                                             BiFunction<OverlayContext, V, ?> factory) {
            return register(name, description, state, factory, Placement.AFTER, null);
        }
    }

    public interface CategoryModules {
        CategoryModules register(ParameterName name, String description, ModuleKind kind,
                                 Function<OverlayContext, ?> factory, Placement placement, String neighbour);

        default CategoryModules register(ParameterName name, String description, ModuleKind kind,
                                         Function<OverlayContext, ?> factory) {
            return register(name, description, kind, factory, Placement.AFTER, null);
        }
    }
}
