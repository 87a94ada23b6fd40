/*
 * Configures CutFilter. It sets windows, in metres, for range, horizontal distance and depth, and
 * chooses whether the horizontal and depth cuts test the beam centre or its four edge directions.
 * A scale applies to the beam widths that place those edges. Fan and vertical-fan windows are
 * compared with the filter's fan numbers plus one. getDependencies names the transducer-info entry
 * whose file CutFilter reads in its constructor, and both factory methods build a CutFilter.
 */
package no.torteno.promus.detection;

import java.util.List;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ComputationModule;
import no.torteno.korona.computation.Job;
import no.torteno.korona.data.model.ComputationInput;
import no.torteno.promus.config.PromusTransducerSetup;
import no.torteno.tools.parameter.ChoiceParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Identifier;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Parameter;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.parameter.Validators;

public final class RangeFilterSettings extends ComputationModule {

    /**
     * Starting window from 0 to 400 m; the horizontal and depth cuts can only narrow it.
     */
    public final FloatParameter minRange = new FloatParameter(
        new Identifier("MinRange", "Minimal range"),
        0f,
        Unit.METER,
        "Data with a range less than this value will be discarded"
    );

    public final FloatParameter maxRange = new FloatParameter(
        new Identifier("MaxRange", "Maximal range"),
        400f,
        Unit.METER,
        "Data with a range larger than this value will be discarded"
    );

    /**
     * Solved along each tested direction against the y coordinate of the fan pose in CutFilter.
     */
    public final FloatParameter minHorizontal = new FloatParameter(
        new Identifier("MinHorizontal", "Minimum horizontal distance"),
        0f,
        Unit.METER,
        "Data with a horizontal distance from the transducer less than this value will be discarded"
    );

    public final FloatParameter maxHorizontal = new FloatParameter(
        new Identifier("MaxHorizontal", "Maximum horizontal distance"),
        1000f,
        Unit.METER,
        "Data with a horizontal distance from the transducer larger than this value will be discarded"
    );

    /**
     * By default the horizontal limits are tested on the beam centre direction only.
     */
    public final ChoiceParameter<CutPosition> horizontalCut = new ChoiceParameter<>(
        new Identifier("HorizontalCut", "Horizontal cut test position"),
        CutPosition.SAMPLE_CENTER,
        CutPosition.values(),
        "Where to test for the horizontal cut"
    );

    /**
     * Solved along each tested direction against the z coordinate of the beam pose in CutFilter.
     */
    public final FloatParameter minDepth = new FloatParameter(
        new Identifier("MinDepth", "Minimal depth"),
        0f,
        Unit.METER,
        "Data with depth less than this value will be discarded"
    );

    public final FloatParameter maxDepth = new FloatParameter(
            new Identifier("MaxDepth", "Maximal depth"),
            1000f,
            Unit.METER,
            "Data with depth larger than this value will be discarded"
    );

    /**
     * By default the depth limits are tested on all four edge directions, so a sample is kept only
     * within the range window that every edge allows.
     */
    public final ChoiceParameter<CutPosition> depthCut = new ChoiceParameter<>(
        new Identifier("DepthCut", "Depth cut test position"),
        CutPosition.SAMPLE_EXTENT,
        CutPosition.values(),
        "Where to test for the depth cut"
    );

    /**
     * Limited to 0 to 2; it scales the half-widths, so 0 puts all edges on the centre direction
     * and 2 doubles their spread.
     */
    public final FloatParameter beamWidthScaling = new FloatParameter(
        new Identifier("BeamWidthScaling", "Scaling of the one-way equivalent beam width"),
        1f,
        Unit.FACTOR,
        Validators.range(0.0f, 2.0f),
        "Scaling of the one-way equivalent beam with for use in horizontal and depth cuts"
    );

    /**
     * Compared with getFan(beam) + 1; beams outside the minFan..maxFan window are removed.
     */
    public final IntParameter minFan = new IntParameter(
        new Identifier("MinFan", "Minimal fan number"),
        1,
        Unit.INDEX,
        "Data in fans with fan number less than this value will be discarded. " +
                "The deepest reaching fans have low numbers, and the fans closest to the surface have high numbers."
    );

    public final IntParameter maxFan = new IntParameter(
        new Identifier("MaxFan", "Maximal fan number"),
        20,
        Unit.INDEX,
        "Data in fans with fan number higher than this value will be discarded. " +
                "The deepest reaching fans have low numbers, and the fans closest to the surface have high numbers."
    );

    /**
     * Compared with getVerticalFan(beam) + 1.
     */
    public final IntParameter minVertFan = new IntParameter(
        new Identifier("MinVertFan", "Minimal vertical fan number"),
        1,
        Unit.INDEX,
        "Data in vertical fans with fan number less than this value will be discarded. " +
                "The leftmost fans as seen from the transducer have the lowest fan numbers."
    );

    public final IntParameter maxVertFan = new IntParameter(
        new Identifier("MaxVertFan", "Maximal vertical fan number"),
        25,
        Unit.INDEX,
        "Data in vertical fans with fan number higher than this value will be discarded. " +
                "The rightmost fans as seen from the transducer have the highest fan numbers."
    );

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of(enabledParameter, nameParameter,
                minRange, maxRange, minHorizontal, maxHorizontal, horizontalCut,
                minDepth, maxDepth, depthCut, beamWidthScaling,
                minFan, maxFan, minVertFan, maxVertFan);
    }

    @Override
    public List<Identifier> getDependencies() {
        // The path of this entry is what CutFilter resolves and parses in its constructor.
        return List.of(PromusTransducerSetup.transducerInfo);
    }

    @Override
    public Computation createComputation(ComputationContext context, ComputationInput data) {
        return new CutFilter(this, context, data);
    }

    @Override
    public Job createJob(ComputationContext context, ComputationInput data) {
        return createComputation(context, data);
    }

}
