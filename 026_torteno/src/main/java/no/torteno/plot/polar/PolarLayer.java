/*
 * Base for layers drawn in a polar plot. It keeps the owning plot and the canvas context, and
 * forwards data and model lookups to the owner, so getData is null whenever the plot holds no
 * sample.
 */
package no.torteno.plot.polar;

import no.torteno.profos.data.ping.PingSample;
import no.torteno.profos.playback.Viewer;
import no.torteno.tools.gl.scene.Layer;
import no.torteno.tools.ui.Context;

import org.jetbrains.annotations.Nullable;

public abstract class PolarLayer extends Layer {
    private final PolarPlot owner;
    private final Context canvasHost;

    protected PolarLayer(PolarPlot owner, Context canvasHost) {
        this.owner = owner;
        this.canvasHost = canvasHost;
    }
    public Context getContext() { return canvasHost; }
    public PolarPlot getOwner() { return owner; }

    public @Nullable PingSample getData() { return getOwner().getData(); }

    public Viewer getModel() { return getOwner().getModel(); }
}
