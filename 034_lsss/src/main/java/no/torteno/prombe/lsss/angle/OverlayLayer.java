/*
 * Base class for the ping display's overlay layers. Each layer ties a managed component and its
 * scene node to a visibility parameter, and passes the display's state, engine and repaint through
 * to subclasses. Enabling depends on both the display's shown flag and the parameter, and is
 * re-evaluated whenever either one changes.
 */
package no.torteno.prombe.lsss.angle;

import no.torteno.prombe.beams.SectorGrid;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.tools.component.ManagedComponent;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.ParameterName;

abstract class OverlayLayer
extends ManagedComponent {
    private final PingDisplay owner;
    final BooleanParameter layerView;

    OverlayLayer(PingDisplay owner, ParameterName descriptor) {
        // The component is given the mouse tracker's executor.
        super(owner.getContext().getMouseTracker().getExecutor());
        this.owner = owner;
        this.layerView = new BooleanParameter(descriptor, true, descriptor.getTitle());
        // refresh is registered here but not called: subclass renderer fields are assigned only
        // after this constructor returns, so getRenderer could still return null.
        Runnable refresh = this::refresh;
        owner.shownChanges().addListener(refresh);
        this.layerView.changes().addListener(refresh);
    }

    abstract SceneNode getRenderer();

    // The layer is active only while the display is shown and the layer is switched on
    private void refresh() {
        boolean on = this.owner.isShown() && this.layerView.getValue();
        this.setEnabled(on);
        this.getRenderer().setEnabled(on);
    }

    PingDisplay getScreen() {
        return this.owner;
    }

    PrombeEngine getEngine() {
        return this.owner.getEngine();
    }

    SectorGrid getConfig() {
        return this.owner.getState().sectorGrid;
    }

    void requestRedraw() {
        this.owner.getProjection().repaint();
    }

    PingGeometry getGeometry() {
        return this.owner.getState().geometry;
    }
}
