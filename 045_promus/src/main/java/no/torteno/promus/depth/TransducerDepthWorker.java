/*
 * Sets the configured transducer depth on every beam of each frame the worker processes.
 */
package no.torteno.promus.depth;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ComputationProcessor;
import no.torteno.korona.data.model.DataFrame;
import no.torteno.korona.data.model.DataSet;

class TransducerDepthWorker extends ComputationProcessor {

    private final TransducerDepthComputation config;

    TransducerDepthWorker(TransducerDepthComputation config,
                                 ComputationContext ctx, DataSet data) {
        super(config, ctx, data);
        this.config = config;
    }

    @Override
    protected void processFrame(DataFrame frame) {
        // The depth is read for every beam of every frame, so a changed setting applies from the
        // next frame processed and replaces whatever depth the beam carried.
        frame.getBeams().forEach(fan -> fan.setTransducerDepth(config.depth.getValue()));
    }
}
