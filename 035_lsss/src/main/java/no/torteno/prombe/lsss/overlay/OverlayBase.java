/*
 * Base for plot overlays that ties each overlay's activity and renderer to visibility.
 * updateVisibility enables both only while the host view is showing and the overlay's toggle
 * property is true, and it reruns whenever either changes. The class also gives subclasses
 * shortcuts to the host's session, the view state's layout and scale, and a canvas repaint.
 */
package no.torteno.prombe.lsss.overlay;

import no.torteno.prombe.lsss.engine.Session;
import no.torteno.tools.property.PropertyKey;

/** Общая оболочка оверлея: видимость и зависимости от сессии/вида. */
abstract class OverlayBase extends no.torteno.tools.component.BoundComponent {
    private final PlotView host;
    final no.torteno.tools.property.BooleanProperty toggle;

    OverlayBase(PlotView host, PropertyKey name) {
        super(host.getContext().getWorkspace().getExecutor(), false);
        this.host = host;
        // The toggle starts out true and is keyed by the overlay's property key.
        this.toggle = new no.torteno.tools.property.BooleanProperty(name, true);
        no.torteno.tools.binding.Listener listener = this::updateVisibility;
        this.host.getShowingObservable().addListener(listener);
        this.toggle.getObservable().addListener(listener);

    }

    /** Рендерер, управляемый видимостью; реализован у конкретных оверлеев. */
    abstract no.torteno.tools.gl.scene.Renderer getRenderer();

    /**
     * The constructor does not call this. It first runs when the host's showing state or the
     * toggle changes.
     */
    private void updateVisibility() {
        boolean enabled = host.isShowing() && toggle.getValue();
        setActive(enabled);
        getRenderer().setEnabled(enabled);
    }

    PlotView getHost() {
        return host;
    }

    Session getSession() {
        return host.getSession();
    }

    no.torteno.prombe.model.beam.layout.BeamLayout getSettings() {
        return host.getState().beamLayout;
    }

    void requestRedraw() {
        host.getCanvas().repaint();
    }

    PlotScale getViewScale() {
        return host.getState().scale;
    }

}
