/*
 * Declares the settings for LineDetectComputation: two factors that scale each line's noise level
 * into detection and backstep thresholds, the minimum run length, and which noise files may supply
 * the levels. A listener enables the four noise file source flags only while the noise file option
 * is on.
 */
package no.torteno.promus.filter;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.FrameComputation;
import no.torteno.korona.computation.FrameModule;
import no.torteno.korona.data.echo.DataInput;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.ParameterId;
import no.torteno.tools.parameter.Unit;

public class LineDetectModule extends FrameModule {

    /**
     * Default 1.15; a run starts only at a sample at least this multiple of the noise level.
     */
    public final FloatParameter detectionThresholdFactor = new FloatParameter(
        new ParameterId("DetectionThresholdFactor", "Detection threshold factor"),
        1.15f,
        Unit.FACTOR,
        "Detection threshold factor");

    /**
     * Default 1.1; set below the detection factor so that the run extends into the weaker samples
     * around the detected peak.
     */
    public final FloatParameter backstepLevelFactor = new FloatParameter(
        new ParameterId("BackstepLevelFactor", "Backstep level factor"),
        1.1f,
        Unit.FACTOR,
        "Backstep level factor");

    /**
     * Counted as end minus start in samples; shorter runs are discarded.
     */
    public final IntParameter minLineLength = new IntParameter(
        new ParameterId("MinLineLength", "Min line length"),
        20,
        Unit.COUNT,
        "Line length in samples");

    /**
     * When false, noise levels come from the statistics in each frame and the four flags below are
     * ignored.
     */
    public final BooleanParameter useNoiseFile = new BooleanParameter(
            new ParameterId("UseNoiseFile", "Use noise file"),
            false,
            "Read noise levels from a file");

    /**
     * Highest priority of the four sources; the other flags apply only when every source before
     * them yielded no file.
     */
    public final BooleanParameter useFileNoiseFile = new BooleanParameter(
        new ParameterId("UseFileNoiseFile", "Use file noise file"),
        true,
        "Check the noise against file noise file, if available");

    public final BooleanParameter useDayNoiseFile = new BooleanParameter(
        new ParameterId("UseDayNoiseFile", "Use day noise file"),
        true,
        "Check the noise against day noise file, if available");

    public final BooleanParameter useSurveyNoiseFile = new BooleanParameter(
        new ParameterId("UseSurveyNoiseFile", "Use survey noise file"),
        true,
        "Check the noise against survey noise file, if available");

    public final BooleanParameter useSurveyLowNoiseFile = new BooleanParameter(
        new ParameterId("UseSurveyLowNoiseFile", "Use survey low noise file"),
        true,
        "Check the noise against survey low noise file, if available");

    public LineDetectModule() {
        // Keeps the enabled state of the source flags in step with the main switch, because the
        // flags have no effect when it is off.
        useNoiseFile.addListener(enabled -> {
                useFileNoiseFile.setEnabled((Boolean) enabled);
                useDayNoiseFile.setEnabled((Boolean) enabled);
                useSurveyNoiseFile.setEnabled((Boolean) enabled);
                useSurveyLowNoiseFile.setEnabled((Boolean) enabled);
            });
    }

    @Override
    public FrameComputation createComputation(ComputationContext context, DataInput input) {
        return new LineDetectComputation(this, context, input);
    }

    @Override
    public Computation createComputationAsBase(ComputationContext context, DataInput input) {
        return createComputation(context, input);
    }
}
