/*
 * Configures NoiseFilter. Two factors multiply the per-beam noise level into a detection threshold
 * and a backstep level, and a count sets the minimum line length. A switch chooses between each
 * ping's noise records and a noise file. Four flags choose which kinds of noise file may be tried.
 * The constructor ties the enabled state of those four flags to the switch, and both factory
 * methods build a NoiseFilter.
 */
package no.torteno.promus.detection;

import java.util.List;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ComputationModule;
import no.torteno.korona.computation.Job;
import no.torteno.korona.data.model.ComputationInput;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Identifier;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Parameter;
import no.torteno.tools.parameter.Unit;

public final class NoiseFilterSettings extends ComputationModule {

    /**
     * A sample must reach 1.15 times the beam's noise level to start a line.
     */
    public final FloatParameter detectionThresholdFactor = new FloatParameter(
            new Identifier("DetectionThresholdFactor", "Detection threshold factor"),
            1.15F,
            Unit.FACTOR,
            "Detection threshold factor"
    );

    /**
     * A line continues while samples stay at or above 1.10 times the noise level; being lower than
     * the detection factor, it lets a line extend beyond the sample that triggered it.
     */
    public final FloatParameter backstepLevelFactor = new FloatParameter(
            new Identifier("BackstepLevelFactor", "Backstep level factor"),
            1.10F,
            Unit.FACTOR,
            "Backstep level factor"
    );

    /**
     * Compared with lastIndex minus firstIndex of a found line.
     */
    public final IntParameter minLineLength = new IntParameter(
            new Identifier("MinLineLength", "Min line length"),
            20,
            Unit.COUNT,
            "Line length in samples"
    );

    /**
     * When false, noise levels come from each ping's noise records; when true, a file is chosen
     * once when the filter is constructed.
     */
    public final BooleanParameter useNoiseFile = new BooleanParameter(
            new Identifier("UseNoiseFile", "Use noise file"),
            false,
            "Read noise levels from a file"
    );

    /**
     * Tried first; the day, survey and survey-low files are consulted in that order only while no
     * earlier file was found.
     */
    public final BooleanParameter useFileNoiseFile = new BooleanParameter(
            new Identifier("UseFileNoiseFile", "Use file noise file"),
            true,
            "Check the noise against file noise file, if available"
    );

    public final BooleanParameter useDayNoiseFile = new BooleanParameter(
            new Identifier("UseDayNoiseFile", "Use day noise file"),
            true,
            "Check the noise against day noise file, if available"
    );

    public final BooleanParameter useSurveyNoiseFile = new BooleanParameter(
            new Identifier("UseSurveyNoiseFile", "Use survey noise file"),
            true,
            "Check the noise against survey noise file, if available"
    );

    public final BooleanParameter useSurveyLowNoiseFile = new BooleanParameter(
            new Identifier("UseSurveyLowNoiseFile", "Use survey low noise file"),
            true,
            "Check the noise against survey low noise file, if available"
    );

    public NoiseFilterSettings() {
        // Add dependencies between parameters
        useNoiseFile.addListener(enabled -> {
            useFileNoiseFile.setEnabled(enabled);
            useDayNoiseFile.setEnabled(enabled);
            useSurveyNoiseFile.setEnabled(enabled);
            useSurveyLowNoiseFile.setEnabled(enabled);
        });
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        // The list order is the order in which the parameters are returned to callers.
        return List.of(enabledParameter, nameParameter,
                detectionThresholdFactor, backstepLevelFactor, minLineLength,
                useNoiseFile, useFileNoiseFile,
                useDayNoiseFile, useSurveyNoiseFile, useSurveyLowNoiseFile
        );
    }

    @Override
    public Computation createComputation(ComputationContext context, ComputationInput data) {
        return new NoiseFilter(this, context, data);
    }

    @Override
    public Job createJob(ComputationContext context, ComputationInput data) {
        return createComputation(context, data);
    }

}
