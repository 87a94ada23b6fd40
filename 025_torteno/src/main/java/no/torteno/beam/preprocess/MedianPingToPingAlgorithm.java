/*
 * Chain step that runs a MedianPingToPingTask on the common fork-join pool and blocks until its
 * grid is ready. The task is handed this algorithm, through which it can reach the radius, the
 * ping cache supplier and the transducer settings, together with the current ping and the previous
 * algorithm.
 */
package no.torteno.beam.preprocess;

import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.FloatGrid;
import no.torteno.profos.model.PingCache;
import no.torteno.profos.model.Ping;
import java.util.concurrent.ForkJoinPool;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.ParameterNode;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.Unit;
import no.torteno.tools.param.Validators;

public final class MedianPingToPingAlgorithm extends BeamAlgorithm {

    /**
     * Defaults to 2, so 2 × 2 + 1 = 5 pings are used. Radius 0 leaves a single ping, and negative
     * values fail validation.
     */
    public final IntParameter radius = new IntParameter(new ParameterName("Radius"), 2, Unit.COUNT, "Number of pings used: 2 \u00d7 Radius + 1", Validators.atLeast(0));

    final Supplier<PingCache> pingSupplier;
    final ProfosTransducerSettings transducerSettings;

    public MedianPingToPingAlgorithm(Supplier<PingCache> pingSupplier, ProfosTransducerSettings transducerSettings) {
        super(new ParameterName("MedianPingToPingAlgorithm", "Median ping to ping"));
        this.pingSupplier = pingSupplier;
        this.transducerSettings = transducerSettings;
    }

    @Override
    public Collection<? extends ParameterNode> getChildren() {
        return List.of(radius);
    }

    @Override
    public FloatGrid compute(Ping sonarRecord, BeamAlgorithm previous) {
        return ForkJoinPool.commonPool().invoke(new MedianPingToPingTask(MedianPingToPingAlgorithm.this, sonarRecord, previous));
    }
}
