package no.torteno.promus.filter;

import com.google.common.collect.ImmutableList;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import no.torteno.korona.computation.ComputationException;
import no.torteno.korona.computation.PingFilter;
import no.torteno.korona.data.sonar.DataSet;
import no.torteno.korona.data.sonar.PingData;
import no.torteno.korona.data.sonar.beam.line.Line;
import no.torteno.korona.data.sonar.beam.line.SampleLine;
import no.torteno.korona.data.sonar.beam.raw.RawFan;
import no.torteno.korona.data.util.transform.GlobalTransform;
import no.torteno.korona.data.util.transform.PingGlobalTransform;
import no.torteno.promus.config.TransducerConfig;
import no.torteno.promus.config.TransducerConfigService;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.ping.SensorTransform;
import no.torteno.promus.ping.TransformChain;
import no.torteno.tools.Numbers;
import no.torteno.tools.math.Angle;
import no.torteno.tools.math.Spherical;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.parameter.ChoiceParameter;
import no.torteno.tools.parameter.Descriptor;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Limits;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.xml.XmlReader;

/**
 * Discards echo data outside the configured range, depth, horizontal distance
 * and fan limits.
 */
public class EchoFilter extends PingFilter {

    public final FloatParameter minRange = new FloatParameter(
            new Descriptor("MinRange", "Minimal range"), 0f, Unit.METERS,
            "Data with a range less than this value will be discarded");

    public final FloatParameter maxRange = new FloatParameter(
            new Descriptor("MaxRange", "Maximal range"), 400f, Unit.METERS,
            "Data with a range larger than this value will be discarded");

    // ---------------------------------------------------------------------------

    public final FloatParameter minHorizontal = new FloatParameter(
            new Descriptor("MinHorizontal", "Minimum horizontal distance"), 0f, Unit.METERS,
            "Data with a horizontal distance from the transducer less than this value will be discarded");

    public final FloatParameter maxHorizontal = new FloatParameter(
            new Descriptor("MaxHorizontal", "Maximum horizontal distance"), 1000f, Unit.METERS,
            "Data with a horizontal distance from the transducer larger than this value will be discarded");

    private static final String sampleCenter = "Sample center";
    private static final String sampleExtent = "Sample extent";
    /**
     * Choices for HorizontalCut and DepthCut; cutCorners switches on these exact strings, and any
     * other value makes it throw.
     */
    private static final ImmutableList<String> cutNames
            = ImmutableList.of(sampleCenter, sampleExtent);

    public final ChoiceParameter<String> horizontalCut = new ChoiceParameter<>(
            new Descriptor("HorizontalCut", "Horizontal cut test position"),
            sampleCenter,
            "Where to test for the horizontal cut",
            cutNames
    );

    // ---------------------------------------------------------------------------
    public final FloatParameter minDepth = new FloatParameter(
            new Descriptor("MinDepth", "Minimal depth"), 0f, Unit.METERS,
            "Data with depth less than this value will be discarded");

    public final FloatParameter maxDepth = new FloatParameter(
            new Descriptor("MaxDepth", "Maximal depth"), 1000f, Unit.METERS,
            "Data with depth larger than this value will be discarded");

    public final ChoiceParameter<String> depthCut = new ChoiceParameter<>(
            new Descriptor("DepthCut", "Depth cut test position"),
            sampleExtent,
            "Where to test for the depth cut",
            cutNames
    );

    // ---------------------------------------------------------------------------
    /**
     * Scaling of the one-way equivalent beam width for use in horizontal and
     * depth cuts.
     */
    public final FloatParameter beamWidthScaling = new FloatParameter(
            new Descriptor("BeamWidthScaling", "Scaling of the one-way equivalent beam width"),
            1f,
            Unit.FACTOR,
            "Scaling of the one-way equivalent beam with for use in horizontal and depth cuts",
            Limits.between(0f, 2f)
    );

    public final IntParameter minFan = new IntParameter(
            new Descriptor("MinFan", "Minimal fan number"), 1, Unit.NUMBER,
            "Data in fans with fan number less than this value will be discarded. The deepest reaching fans have low numbers, and the fans closest to the surface have high numbers."
    );

    public final IntParameter maxFan = new IntParameter(
            new Descriptor("MaxFan", "Maximal fan number"), 20, Unit.NUMBER,
            "Data in fans with fan number higher than this value will be discarded. The deepest reaching fans have low numbers, and the fans closest to the surface have high numbers."
    );

    public final IntParameter minVertFan = new IntParameter(
            new Descriptor("MinVertFan", "Minimal vertical fan number"), 1, Unit.NUMBER,
            "Data in vertical fans with fan number less than this value will be discarded. The leftmost fans as seen from the transducer have the lowest fan numbers."
    );

    public final IntParameter maxVertFan = new IntParameter(
            new Descriptor("MaxVertFan", "Maximal vertical fan number"), 25, Unit.NUMBER,
            "Data in vertical fans with fan number higher than this value will be discarded. The rightmost fans as seen from the transducer have the highest fan numbers."
    );

    private EchoConfiguration con1;
    private SensorTransform transducerPosition;

    /**
     * Per-fan unit vectors towards the four corners of each beam, indexed by fan number from 1.
     * They are filled in onStart and cleared in cleanup.
     */
    private Vector3[] cornerPlaneA;
    private Vector3[] cornerPlaneB;
    private Vector3[] cornerPlaneC;
    private Vector3[] cornerPlaneD;

    @Override
    public List<Descriptor> getDatagramTypes() {
        return Collections.singletonList(TransducerConfigService.TRANSDUCER_DESCRIPTOR);
    }

    /**
     * Places the transducer from its XML configuration: a vertical offset along z plus an
     * orientation. filterEchoes uses transducerPosition for every ping.
     */
    @Override
    protected DataSet loadGeometry(DataSet data) {
        Path transducerXML = getResourcePath(
                TransducerConfigService.TRANSDUCER_DESCRIPTOR);
        TransducerConfig transducerConfiguration = new TransducerConfig();
        transducerConfiguration.read(XmlReader.read(transducerXML).getRootElement());
        transducerPosition = new SensorTransform(
                new Vector3(0f, 0f, transducerConfiguration.verticalOffset.floatValue()),
                transducerConfiguration.orientation.floatValue());

        return data;
    }

    @Override
    protected void onStart() {
        // The corner computation reads the beam model from this datagram, so this check must come
        // before computeCorners.
        con1 = getSource().getDatagram(EchoConfiguration.class);
        if (con1 == null) {
            throw new ComputationException(this, "No CON1 datagram");
        }

        computeCorners();
    }

    private void computeCorners() {
        List<RawFan> raw = getSource().getRawPing().getFans();

        // One extra slot so that fan numbers 1..n index directly; slot 0 stays null.
        cornerPlaneA = new Vector3[raw.size() + 1];
        cornerPlaneB = new Vector3[raw.size() + 1];
        cornerPlaneC = new Vector3[raw.size() + 1];
        cornerPlaneD = new Vector3[raw.size() + 1];

        for (int f = 1; f <= raw.size(); f++) {
            final RawFan rf = raw.get(f - 1);

            // Half of the scaled beam width, converted from degrees to radians. Example: a 10
            // degree width at scaling 1 gives 0.5 * 10 / 180 * pi, about 0.087 rad. Scaling 0 puts
            // all four corners on the beam axis.
            float rw = 0.5f * (rf.getRowBeamWidth() * beamWidthScaling.getValue() / 180.0f) * 3.1415927f;
            float aw = 0.5f * (rf.getColumnBeamWidth() * beamWidthScaling.getValue() / 180.0f) * 3.1415927f;

            Angle rba = new Angle(rw);
            Angle aba = new Angle(aw);

            // Corner A takes both offsets positive, B row plus and column minus, C both minus, D
            // row minus and column plus. So A to D go round the beam edge.
            Angle rv = con1.getRowModel(f);
            Angle rv_a = rv.minus(rba);
            Angle rv_b = rv.plus(rba);
            Angle av = con1.getColumnModel(f);
            Angle av_a = av.minus(aba);
            Angle av_b = av.plus(aba);

            // Unit vectors towards the four corners of the beam.
            cornerPlaneA[f] = Spherical.toCartesian(1.0, rv_b, av_b);
            cornerPlaneB[f] = Spherical.toCartesian(1.0, rv_b, av_a);
            cornerPlaneC[f] = Spherical.toCartesian(1.0, rv_a, av_a);
            cornerPlaneD[f] = Spherical.toCartesian(1.0, rv_a, av_b);
        }
    }

    @Override
    protected void cleanup() {
        super.cleanup();

        con1 = null;

        cornerPlaneA = null;
        cornerPlaneB = null;
        cornerPlaneC = null;
        cornerPlaneD = null;
    }

    @Override
    protected void filterEchoes(PingData data) {
        GlobalTransform gt = new PingGlobalTransform(data);
        Transform localToGlobal = new TransformChain(
                gt,
                transducerPosition
        ).localToGlobal(data);
        // Maps transducer-local vectors into the robot frame. The horizontal cut measures distance
        // along robot x in that frame.
        Transform localToRobot = gt.robotToGlobal(data).inverse().compose(
                localToGlobal
        );

        for (Line e : data.getLines()) {
            if (e == null) {
                continue;
            }

            final SampleLine line = e.getSampleLine();
            final int physFan = line.getFanNumber();
            // rowOf and columnOf count from 0. The +1 matches the 1-based MinFan/MaxFan and
            // MinVertFan/MaxVertFan parameters.
            final int rf = con1.rowOf(physFan) + 1;

            if (rf < minFan.intValue() || rf > maxFan.intValue()) {
                // Transducer row is outside the interesting range.
                data.removeLine(line); // Removes all samples from line.
                continue;
            }

            final int af = con1.columnOf(line.getFanNumber()) + 1;
            if (af < minVertFan.intValue() || af > maxVertFan.intValue()) {
                // Transducer column is outside the interesting range.
                data.removeLine(line); // Removes all samples from line.
                continue;
            }

            // Find the closest sample to the transducer for which the sample
            // point is inside the max range and outside the min range.
            final float maxRange = this.maxRange.floatValue();
            final float minRange = this.minRange.floatValue();
            // The window only narrows from here: each cut either raises the low bound or lowers
            // the high bound.
            float lowRangeBound = minRange;
            float highRangeBound = maxRange;

            // Get the depth of the transducer.
            final float zAtMaxRange = -localToGlobal.translation().z;
            // A point at range r along direction p has depth zAtMaxRange + r * depth, so the
            // ranges where it meets MinDepth and MaxDepth are solved directly. Example: transducer
            // at 5 m, depth component 0.5 and limits 10 and 100 give cuts at 10 and 190 m.
            for (Vector3 p : cutCorners(depthCut.getValue(), physFan)) {
                final float depth = -localToGlobal.rotation().zOf(p);
                // A direction with no depth component keeps a constant depth. It gives no bound
                // and is skipped rather than divided by zero.
                if (depth != 0f) {
                    final float cut1 = (minDepth.floatValue() - zAtMaxRange) / depth;
                    final float cut2 = (maxDepth.floatValue() - zAtMaxRange) / depth;
                    // min/max order the two cuts, because a direction with a negative component
                    // swaps them. With four corners the window becomes the range where every
                    // corner is inside the limits.
                    lowRangeBound = Math.max(lowRangeBound, Math.min(cut1, cut2));
                    highRangeBound = Math.min(highRangeBound, Math.max(cut1, cut2));
                }
            }

            // Get the robot-x coordinate of the transducer
            final float rxAtMaxHorizontal = localToRobot.translation().x;
            for (Vector3 p : cutCorners(horizontalCut.getValue(), physFan)) {
                final float rx = localToRobot.rotation().xOf(p);
                // Same solve as the depth cut, along robot x instead of depth. A zero x component
                // gives no bound.
                if (rx != 0f) {
                    final float cut1 = (minHorizontal.floatValue() - rxAtMaxHorizontal) / rx;
                    final float cut2 = (maxHorizontal.floatValue() - rxAtMaxHorizontal) / rx;
                    lowRangeBound = Math.max(lowRangeBound, Math.min(cut1, cut2));
                    highRangeBound = Math.min(highRangeBound, Math.max(cut1, cut2));
                }
            }

            // The +1 starts the kept window after the sample holding the low bound. Both ends are
            // clamped to [0, sample count], so bounds beyond the line never index outside it.
            int minSample = Numbers.clamp(
                    line.sampleIndexAt(lowRangeBound) + 1, 0, line.getSampleCount());
            int maxSample = Numbers.clamp(line.sampleIndexAt(highRangeBound), 0, line.getSampleCount());

            // An empty or inverted window removes the line. A window covering every sample leaves
            // the line uncropped.
            if (minSample >= maxSample) {
                // All samples are outside the range,
                // just remove the line.
                data.removeLine(line);
                continue;
            } else if (minSample > 0 || maxSample < line.getSampleCount()) {
                line.crop(minSample, maxSample);
            }
        }
    }

    /**
     * Returns the directions tested for a cut: the beam's centre direction, or its four corners. f
     * is the physical fan number, used directly as the index into the corner arrays.
     */
    private Vector3[] cutCorners(String name, int f) {
        switch (name) {
            case sampleCenter:
                return new Vector3[]{con1.pointAt(f)};
            case sampleExtent:
                return new Vector3[]{
                    cornerPlaneA[f],
                    cornerPlaneB[f],
                    cornerPlaneC[f],
                    cornerPlaneD[f],};
            default:
                throw new IllegalArgumentException("Unknown cut value: " + name);
        }
    }
}
