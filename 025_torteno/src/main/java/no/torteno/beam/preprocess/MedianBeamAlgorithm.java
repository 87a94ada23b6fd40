package no.torteno.beam.preprocess;

import java.util.Collection;
import java.util.List;

import no.torteno.profos.config.ProfosTransducerParams;
import no.torteno.profos.data.BeamSample;
import no.torteno.profos.data.SonarRecord;
import no.torteno.tools.concurrent.pool.Executor;
import no.torteno.tools.tree.Name;
import no.torteno.tools.tree.Node;
import no.torteno.tools.tree.Parameter;
import no.torteno.tools.tree.Unit;
import no.torteno.tools.tree.Value;

public final class MedianBeamAlgorithm extends BeamAlgorithm {

    /**
     * Radius 0 gives a one-pixel window; the default 10 gives 21 pixels.
     */
    final Parameter radius = new Parameter(new Name("Radius"), 10, Unit.COUNT, Value.atLeast(0), "Number of pixels used: 2 \u00d7 Radius + 1");

    final ProfosTransducerParams context;

    public MedianBeamAlgorithm(ProfosTransducerParams context) {
        super(new Name("MedianBeamAlgorithm", "Median beam"));
        this.context = context;
    }

    @Override
    public Collection<? extends Node> createChildren() {
        return List.of(radius);
    }

    @Override
    public BeamSample compute(SonarRecord sonarRecord, BeamAlgorithm previous) {
        // The work runs as a MedianBeamTask through the shared executor; previous is handed to the
        // task unchanged.
        return Executor.invoke(new MedianBeamTask(MedianBeamAlgorithm.this, sonarRecord, previous));
    }
}
