/*
 * Wraps a MedianBeamTask as a chain step. compute runs a new task on the common fork-join pool and
 * blocks until the grid returns. The task receives this algorithm, from which it can read the
 * radius and the transducer settings, along with the ping and the previous algorithm.
 */
package no.torteno.beam.preprocess;

import java.util.Collection;
import java.util.List;

import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.FloatGrid;
import no.torteno.profos.model.Ping;
import java.util.concurrent.ForkJoinPool;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.ParameterNode;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.Unit;
import no.torteno.tools.param.Validators;

public final class MedianBeamAlgorithm extends BeamAlgorithm {

    final IntParameter radius = new IntParameter(new ParameterName("Radius"), 10, Unit.COUNT, "Number of pixels used: 2 \u00d7 Radius + 1", Validators.atLeast(0));

    final ProfosTransducerSettings transducerSettings;

    public MedianBeamAlgorithm(ProfosTransducerSettings transducerSettings) {
        super(new ParameterName("MedianBeamAlgorithm", "Median beam"));
        this.transducerSettings = transducerSettings;
    }

    /**
     * Only the radius is exposed as a tunable child. With the default of 10 the window covers 2 ×
     * 10 + 1 = 21 pixels, and negative values fail validation.
     */
    @Override
    public Collection<? extends ParameterNode> getChildren() {
        return List.of(radius);
    }

    @Override
    public FloatGrid compute(Ping sonarRecord, BeamAlgorithm previous) {
        return ForkJoinPool.commonPool().invoke(new MedianBeamTask(MedianBeamAlgorithm.this, sonarRecord, previous));
    }
}
