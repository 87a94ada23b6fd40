/*
 * Exposes one transducer depth setting, in meters and defaulting to 0, and gives each data set a
 * TransducerDepthWorker that reads it.
 */
package no.torteno.promus.depth;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ComputationProcessor;
import no.torteno.korona.data.model.DataSet;
import no.torteno.tools.settings.FloatSetting;
import no.torteno.tools.settings.SettingKey;
import no.torteno.tools.settings.Unit;

public class TransducerDepthComputation extends Computation {
    /**
     * Public so the worker can read the current value while it processes frames.
     */
    public final FloatSetting depth = new FloatSetting(new SettingKey("TransducerDepth", "Transducer depth"),
            0f, Unit.METERS, "Sets the transducer depth");

    @Override
    public ComputationProcessor createProcessor(ComputationContext ctx, DataSet data) {
        // Passes itself as the config, so the worker reads the setting's value at frame time
        // rather than a value fixed here.
        return new TransducerDepthWorker(this, ctx, data);
    }
}
