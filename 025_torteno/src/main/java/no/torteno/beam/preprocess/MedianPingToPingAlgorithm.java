package no.torteno.beam.preprocess;

import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import no.torteno.profos.config.ProfosTransducerParams;
import no.torteno.profos.data.BeamSample;
import no.torteno.profos.data.SonarCache;
import no.torteno.profos.data.SonarRecord;
import no.torteno.tools.concurrent.pool.Executor;
import no.torteno.tools.tree.Name;
import no.torteno.tools.tree.Node;
import no.torteno.tools.tree.Parameter;
import no.torteno.tools.tree.Unit;
import no.torteno.tools.tree.Value;

public final class MedianPingToPingAlgorithm extends BeamAlgorithm {

    /**
     * Radius 0 uses only the current ping; the default 2 uses 5 pings.
     */
    public final Parameter radius = new Parameter(new Name("Radius"), 2, Unit.COUNT, Value.atLeast(0), "Number of pings used: 2 \u00d7 Radius + 1");

    /**
     * Held as a supplier so the cache is obtained later rather than fixed at construction.
     */
    final Supplier<SonarCache> pingSupplier;
    final ProfosTransducerParams context;

    public MedianPingToPingAlgorithm(Supplier<SonarCache> pingSupplier, ProfosTransducerParams context) {
        super(new Name("MedianPingToPingAlgorithm", "Median ping to ping"));
        this.pingSupplier = pingSupplier;
        this.context = context;
    }

    @Override
    public Collection<? extends Node> createChildren() {
        return List.of(radius);
    }

    @Override
    public BeamSample compute(SonarRecord sonarRecord, BeamAlgorithm previous) {
        // Same pattern as the beam median: a task run through the shared executor, with previous
        // passed on unchanged.
        return Executor.invoke(new MedianPingToPingTask(MedianPingToPingAlgorithm.this, sonarRecord, previous));
    }
}
