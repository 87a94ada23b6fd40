/*
 * Base for overlay layers that run on the mouse tracker's executor and each own a boolean option,
 * on by default and named after the layer. A layer is visible when the host is shown and its
 * option is set. A change to either reapplies visibility to both the component and its renderer.
 */
package no.torteno.prombe.lsss.layer;

import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.tools.component.ManagedComponent;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.ParameterName;

abstract class OverlayBlock extends ManagedComponent {

    private final OverlayHost host;
    final BooleanParameter option;

    /*
     * package
     */ OverlayBlock(OverlayHost host, ParameterName name) {
        super(host.getContext().getMouseTracker().getExecutor());
        this.host = host;
        option = new BooleanParameter(name, true, name.getTitle());
        Runnable handler = this::updateVisibility;
        host.shownChanges().addListener(handler);
        option.changes().addListener(handler);
    }

    /*
     * package
     */ abstract SceneNode getRenderer();

    private void updateVisibility() {
        boolean visible = host.isShown() && option.getValue();
        setEnabled(visible);
        getRenderer().setEnabled(visible);
    }

    OverlayHost getHost() {
        return host;
    }

    PrombeEngine getEngine() {
        return host.getEngine();
    }

    SectorGrid getSectorGrid() {
        return host.getEngine().getSession().getSectorGrid();
    }

    /**
     * Repaints the host's whole view, not just this layer.
     */
    void repaint() {
        host.getView().repaint();
    }
}
