/*
 * Supplies a projection per ping. For each ping it takes the ping the selection currently points
 * at as the reference, or the ping itself when there is none, computes the ping's transform
 * relative to that reference and multiplies it by the fixed transducer transform. The selection is
 * read on every call, so later projections follow selection changes, while a returned projection
 * keeps the placement computed then.
 */
package no.torteno.promus.model.grid;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.korona.util.select.DataSelection;
import no.torteno.promus.core.volume.ProjectionProvider;
import no.torteno.tools.math.geometry.Transform;

/**
 * Places each ping as the vessel stood at it, with world coordinates measured from the selected ping (the ping itself
 * when the selection finds none), and the transducer's placement on the vessel.
 */
public final class PingTransformer implements ProjectionProvider {
    private final DataSelection selection;
    private final Transform transducer;

    public PingTransformer(DataSelection selection, Transform transducer) {
        this.selection = selection;
        this.transducer = transducer;
    }

    @Override
    public Projection forData(Ping ping) {
        Ping base = selection.getPing();
        Transform placement = new PingTransform(base == null ? ping : base).getTransform(ping).multiply(transducer);
        return () -> placement;
    }
}
