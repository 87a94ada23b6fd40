// Stand-in for the processing engine's detection computation: a detection module's work over one data source.
package no.torteno.korona.computation;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.source.DataContext;

public abstract class DetectionComputation extends ComputationRun {

    protected DetectionComputation(DetectionModule module, ModuleContainer context, DataContext data) {
        super(module, context, data);
    }

    /** Adds what it detects in the ping to it. */
    protected abstract void processEcho(Ping echogram);

    @Override
    protected void process(Ping data) {
        processEcho(data);
    }
}
