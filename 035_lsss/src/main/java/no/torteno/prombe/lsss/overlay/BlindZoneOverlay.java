/*
 * Makes the blind-zone layer of a plot view. It owns a BlindZoneRenderer and repaints the canvas
 * whenever the display settings' blind zone range changes.
 */
package no.torteno.prombe.lsss.overlay;

import no.torteno.tools.property.PropertyKey;

/** Слой зоны слепоты. */
class BlindZoneOverlay extends OverlayBase {
    private final BlindZoneRenderer renderer;

    BlindZoneOverlay(PlotView host) {
        super(host, new PropertyKey("BlindZone", "Blind zone")); // NON-NLS
        this.renderer = new BlindZoneRenderer(this);
    }

    @Override
    no.torteno.tools.gl.scene.Renderer getRenderer() {
        return renderer;
    }

    @Override
    protected void configure(no.torteno.tools.binding.Binder binder) {
        // Only a redraw is needed here, because the renderer reads the range from the settings
        // each time it draws.
        binder.bind(getHost().getSession().getDisplaySettings().blindZoneRange.getObservable(),
                (no.torteno.tools.binding.Listener) this::requestRedraw);
    }
}
