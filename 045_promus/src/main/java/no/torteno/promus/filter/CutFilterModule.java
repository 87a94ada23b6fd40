/*
 * Declares the settings that CutFilterComputation reads: range, horizontal and depth limits, where
 * each cut is tested, beam width scaling and fan index limits. It also names the config file as a
 * required input and creates the frame computation. The range, depth and horizontal limits are
 * intersected into one kept range along each beam, and the fan limits remove whole segments before
 * any cut is made.
 */
package no.torteno.promus.filter;

import java.util.List;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.FrameComputation;
import no.torteno.korona.computation.FrameModule;
import no.torteno.korona.data.echo.DataInput;
import no.torteno.promus.core.setup.PromusInputs;
import no.torteno.tools.parameter.ChoiceParameter;
import no.torteno.tools.parameter.Constraints;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.ParameterId;
import no.torteno.tools.parameter.Unit;

public class CutFilterModule extends FrameModule {

    /**
     * Defaults keep ranges from 0 m to 400 m; these bounds are the starting interval that the
     * depth and horizontal cuts then narrow.
     */
    public final FloatParameter minRange = new FloatParameter(new ParameterId("MinRange", "Minimal range"), 0f, Unit.METERS,
            "Data with a range less than this value will be discarded");
    public final FloatParameter maxRange = new FloatParameter(new ParameterId("MaxRange", "Maximal range"), 400f, Unit.METERS,
            "Data with a range larger than this value will be discarded");
    /**
     * Tested against the x coordinate of the beam in the vertical coordinate system, starting from
     * the transducer origin.
     */
    public final FloatParameter minHorizontal = new FloatParameter(new ParameterId("MinHorizontal", "Minimum horizontal distance"), 0f, Unit.METERS,
            "Data with a horizontal distance from the transducer less than this value will be discarded");
    public final FloatParameter maxHorizontal = new FloatParameter(new ParameterId("MaxHorizontal", "Maximum horizontal distance"), 1000f, Unit.METERS,
            "Data with a horizontal distance from the transducer larger than this value will be discarded");
    /**
     * These strings are matched literally in CutFilterComputation.cutPoints, so renaming one here
     * without changing it there makes the computation throw.
     */
    private static final String centerCutName = "Sample center";
    private static final String extentCutName = "Sample extent";
    private static final List<String> cutOptions = List.of(
        centerCutName,
        extentCutName
    );
    /**
     * Defaults to the sample centre, which tests only the beam direction.
     */
    public final ChoiceParameter<String> horizontalCut = new ChoiceParameter(new ParameterId("HorizontalCut", "Horizontal cut test position"),
        centerCutName,
        cutOptions,
        "Where to test for the horizontal cut"
    );
    /**
     * Depth is measured from the surface, with the transducer depth from the config file as the
     * beam's starting depth.
     */
    public final FloatParameter minDepth = new FloatParameter(new ParameterId("MinDepth", "Minimal depth"), 0f, Unit.METERS,
            "Data with depth less than this value will be discarded");
    public final FloatParameter maxDepth = new FloatParameter(new ParameterId("MaxDepth", "Maximal depth"), 1000f, Unit.METERS,
            "Data with depth larger than this value will be discarded");
    /**
     * Defaults to the sample extent, so all four beam corners must lie within the depth limits.
     */
    public final ChoiceParameter<String> depthCut = new ChoiceParameter(new ParameterId("DepthCut", "Depth cut test position"),
        extentCutName,
        cutOptions,
        "Where to test for the depth cut"
    );
    /**
     * Multiplies the beam widths before they are halved into corner offsets; 0 collapses all
     * corners onto the beam axis, and 2 doubles the footprint.
     */
    public final FloatParameter beamWidthScaling = new FloatParameter(new ParameterId("BeamWidthScaling", "Scaling of the one-way equivalent beam width"),
            1f,
            Unit.FACTOR,
            Constraints.range(0f, 2f),
            "Scaling of the one-way equivalent beam with for use in horizontal and depth cuts");

    /**
     * Compared with the 0-based fan index plus one, so 1 is the first fan.
     */
    public final IntParameter minFan = new IntParameter(new ParameterId("MinFan", "Minimal fan number"), 1, Unit.INDEX,
            "Data in fans with fan number less than this " +
            "value will be discarded. The deepest reaching fans have low numbers, "
            + "and the fans closest to the surface have high numbers.");

    public final IntParameter maxFan = new IntParameter(new ParameterId("MaxFan", "Maximal fan number"), 20, Unit.INDEX,
            "Data in fans with fan number higher than this " +
            "value will be discarded. The deepest reaching fans have low numbers, "
            + "and the fans closest to the surface have high numbers.");
    public final IntParameter minVertFan = new IntParameter(new ParameterId("MinVertFan", "Minimal vertical fan number"), 1, Unit.INDEX,
            "Data in vertical fans with fan number less than this " +
            "value will be discarded. The leftmost fans as seen from the transducer " +
            "have the lowest fan numbers.");

    public final IntParameter maxVertFan = new IntParameter(new ParameterId("MaxVertFan", "Maximal vertical fan number"), 25, Unit.INDEX,
            "Data in vertical fans with fan number higher than this " +
            "value will be discarded. The rightmost fans as seen from the transducer " +
            "have the highest fan numbers.");

    /**
     * The config file supplies the transducer depth and tilt that the computation needs for its
     * geometry.
     */
    @Override
    public List<ParameterId> getDescriptors() {
        return List.of(PromusInputs.CONFIG_FILE);
    }

    @Override
    public FrameComputation createComputation(ComputationContext context, DataInput input) {
        return new CutFilterComputation(this, context, input);
    }

    /**
     * Delegates, so both factories return the same computation type.
     */
    @Override
    public Computation createComputationAsBase(ComputationContext context, DataInput input) {
        return createComputation(context, input);
    }
}
