/*
 * Crops each ping's channel data to the samples that fall inside the configured fan row and
 * column, range, depth and horizontal-distance limits. start reads the transducer position from
 * the transducer XML input and fetches the echo configuration, then precomputes per-fan beam
 * corner directions from the first ping. processPing combines those directions with the ping's
 * transform to turn depth and horizontal limits into extra range bounds for each line, then turns
 * the bounds into sample indices and crops. endOfInput drops the configuration and corner arrays,
 * so start must run again before any further pings.
 */
package no.torteno.promus.filter;

import com.google.common.collect.ImmutableList;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import no.torteno.korona.computation.ComputationException;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.promus.config.PromusTransducerConfig;
import no.torteno.promus.config.PromusTransducerSetup;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.ping.SensorTransform;
import no.torteno.promus.ping.TransformChain;
import no.torteno.tools.MathUtils;
import no.torteno.tools.math.Angle;
import no.torteno.tools.math.Geometry;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.param.ChoiceParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.Validators;
import no.torteno.tools.param.Unit;
import no.torteno.tools.xml.XmlFiles;

import lombok.SneakyThrows;

/**
 * Discards echo data outside the configured range, depth, horizontal distance
 * and fan limits.
 */
public class EchoFilter extends SimplePingModule {

    public final FloatValueParameter minRange = new FloatValueParameter(
            new ParameterName("MinRange", "Minimal range"), 0f, Unit.METRES,
            "Data with a range less than this value will be discarded");

    public final FloatValueParameter maxRange = new FloatValueParameter(
            new ParameterName("MaxRange", "Maximal range"), 400f, Unit.METRES,
            "Data with a range larger than this value will be discarded");

    // ---------------------------------------------------------------------------

    public final FloatValueParameter minHorizontal = new FloatValueParameter(
            new ParameterName("MinHorizontal", "Minimum horizontal distance"), 0f, Unit.METRES,
            "Data with a horizontal distance from the transducer less than this value will be discarded");

    public final FloatValueParameter maxHorizontal = new FloatValueParameter(
            new ParameterName("MaxHorizontal", "Maximum horizontal distance"), 1000f, Unit.METRES,
            "Data with a horizontal distance from the transducer larger than this value will be discarded");

    /**
     * These two strings are both the choice values and the switch labels in cutCorners; any other
     * value makes cutCorners throw.
     */
    private static final String sampleCenter = "Sample center";
    private static final String sampleExtent = "Sample extent";
    private static final ImmutableList<String> cutNames
            = ImmutableList.of(sampleCenter, sampleExtent);

    /**
     * The default tests only the beam's centre direction, so a beam edge may still reach past the
     * horizontal limit.
     */
    public final ChoiceParameter<String> horizontalCut = new ChoiceParameter<>(
            new ParameterName("HorizontalCut", "Horizontal cut test position"),
            sampleCenter,
            "Where to test for the horizontal cut",
            cutNames
    );

    // ---------------------------------------------------------------------------
    public final FloatValueParameter minDepth = new FloatValueParameter(
            new ParameterName("MinDepth", "Minimal depth"), 0f, Unit.METRES,
            "Data with depth less than this value will be discarded");

    public final FloatValueParameter maxDepth = new FloatValueParameter(
            new ParameterName("MaxDepth", "Maximal depth"), 1000f, Unit.METRES,
            "Data with depth larger than this value will be discarded");

    /**
     * The default tests all four beam corners, so the depth bound is the tightest one over the
     * beam's width rather than along its axis.
     */
    public final ChoiceParameter<String> depthCut = new ChoiceParameter<>(
            new ParameterName("DepthCut", "Depth cut test position"),
            sampleExtent,
            "Where to test for the depth cut",
            cutNames
    );

    // ---------------------------------------------------------------------------
    /**
     * Scaling of the one-way equivalent beam width for use in horizontal and
     * depth cuts.
     */
    public final FloatValueParameter beamWidthScaling = new FloatValueParameter(
            new ParameterName("BeamWidthScaling", "Scaling of the one-way equivalent beam width"),
            1f,
            Unit.NONE,
            "Scaling of the one-way equivalent beam with for use in horizontal and depth cuts",
            Validators.between(0f, 2f)
    );

    /**
     * Compared in processPing with the configuration's row index plus one, not with the raw
     * channel number, so the default of 1 is the first row.
     */
    public final IntParameter minFan = new IntParameter(
            new ParameterName("MinFan", "Minimal fan number"), 1, Unit.NONE,
            "Data in fans with fan number less than this value will be discarded. The deepest reaching fans have low numbers, and the fans closest to the surface have high numbers."
    );

    public final IntParameter maxFan = new IntParameter(
            new ParameterName("MaxFan", "Maximal fan number"), 20, Unit.NONE,
            "Data in fans with fan number higher than this value will be discarded. The deepest reaching fans have low numbers, and the fans closest to the surface have high numbers."
    );

    /**
     * Compared with the configuration's column index plus one; lines outside
     * minVertFan..maxVertFan lose all samples.
     */
    public final IntParameter minVertFan = new IntParameter(
            new ParameterName("MinVertFan", "Minimal vertical fan number"), 1, Unit.NONE,
            "Data in vertical fans with fan number less than this value will be discarded. The leftmost fans as seen from the transducer have the lowest fan numbers."
    );

    public final IntParameter maxVertFan = new IntParameter(
            new ParameterName("MaxVertFan", "Maximal vertical fan number"), 25, Unit.NONE,
            "Data in vertical fans with fan number higher than this value will be discarded. The rightmost fans as seen from the transducer have the highest fan numbers."
    );

    /**
     * Set in start, which throws when it is absent, so processPing and cutCorners can use it
     * without a null check.
     */
    private EchoConfiguration con1;
    /**
     * Holds only the vertical offset on z and the orientation; x and y are always zero. It is
     * chained after the ping transform to place the transducer.
     */
    private SensorTransform transducerPosition;

    /**
     * Per-fan unit vectors towards the four corners of each beam, indexed by fan number from 1.
     * They are filled in start and cleared at the end of the input.
     */
    private Vector3[] cornerPlaneA;
    private Vector3[] cornerPlaneB;
    private Vector3[] cornerPlaneC;
    private Vector3[] cornerPlaneD;

    /**
     * Returns the transducer info name as the only datagram type; loadGeometry reads the input
     * file registered under that same name.
     */
    public List<ParameterName> getDatagramTypes() {
        return Collections.singletonList(PromusTransducerSetup.transducerInfo);
    }

    /**
     * The Lombok annotation lets checked exceptions from reading the XML leave the method without
     * being declared, so a missing or unreadable file makes start fail.
     */
    @SneakyThrows
    protected Ping loadGeometry(Ping data) {
        Path transducerXML = getModuleContainer().getInputFile(
                PromusTransducerSetup.transducerInfo);
        PromusTransducerConfig transducerConfiguration = new PromusTransducerConfig();
        transducerConfiguration.fromElement(XmlFiles.read(transducerXML).getRootElement());
        transducerPosition = new SensorTransform(
                new Vector3(0f, 0f, transducerConfiguration.verticalOffset.getFloat()),
                transducerConfiguration.orientation.getFloat());

        // The ping is returned unchanged; the only effect of this method is setting
        // transducerPosition.
        return data;
    }

    @Override
    protected void start() {
        // The transducer file is read before the configuration check, so a file error is reported
        // before a missing configuration.
        loadGeometry(peekPing());
        con1 = getDataContext().getSetup().getComponent(EchoConfiguration.class);
        if (con1 == null) {
            throw new ComputationException(this, "No CON1 datagram");
        }

        // Must follow the null check, because computeCorners reads con1 for every fan.
        computeCorners();
    }

    private void computeCorners() {
        // Arrays get one slot more than the peeked ping's record count, so fan numbers 1..n index
        // them directly and slot 0 stays null.
        List<ChannelData> raw = peekPing().getRecords();

        cornerPlaneA = new Vector3[raw.size() + 1];
        cornerPlaneB = new Vector3[raw.size() + 1];
        cornerPlaneC = new Vector3[raw.size() + 1];
        cornerPlaneD = new Vector3[raw.size() + 1];

        for (int f = 1; f <= raw.size(); f++) {
            final ChannelData rf = raw.get(f - 1);

            // The toDegrees step and the divide-by-180-times-pi step cancel, so rw is half the
            // absolute column step times the scaling: a step of 0.1 with scaling 1 gives 0.05. rw
            // widens the row angle below, and aw widens the column angle.
            float rw = 0.5f * ((float) Math.toDegrees(Math.abs(con1.getColumnStepDeg())) * beamWidthScaling.getValue() / 180.0f) * (float) Math.PI;
            float aw = 0.5f * ((float) Math.toDegrees(Math.abs(con1.getRowStepDeg())) * beamWidthScaling.getValue() / 180.0f) * (float) Math.PI;

            Angle rba = new Angle(rw);
            Angle aba = new Angle(aw);

            // Each beam's row and column angles are pushed by plus and minus the half-widths to
            // give its two row edges and two column edges.
            Angle rv = con1.getRowModel(f);
            Angle rv_a = rv.minus(rba);
            Angle rv_b = rv.plus(rba);
            Angle av = con1.getColumnModel(f);
            Angle av_a = av.minus(aba);
            Angle av_b = av.plus(aba);

            // Unit vectors towards the four corners of the beam.
            cornerPlaneA[f] = Geometry.sphericalToVector3(1.0, av_b.getRadians(), rv_b.getRadians());
            // Together with A, these go round the beam in order: A and B share the upper row
            // angle, C and D the lower, and A and D the upper column angle.
            cornerPlaneB[f] = Geometry.sphericalToVector3(1.0, av_a.getRadians(), rv_b.getRadians());
            cornerPlaneC[f] = Geometry.sphericalToVector3(1.0, av_a.getRadians(), rv_a.getRadians());
            cornerPlaneD[f] = Geometry.sphericalToVector3(1.0, av_b.getRadians(), rv_a.getRadians());
        }
    }

    @Override
    protected void endOfInput() {
        // The parent's end handling runs first, and the state below is cleared only after it.
        super.endOfInput();

        con1 = null;

        cornerPlaneA = null;
        cornerPlaneB = null;
        cornerPlaneC = null;
        cornerPlaneD = null;
    }

    @Override
    protected void processPing(Ping data) {
        // localToGlobal places the transducer through the ping transform. localToRobot takes the
        // ping transform back off, so horizontal distances are measured along x of the frame
        // before that transform and do not depend on global position.
        PingTransform gt = new PingTransform(data);
        Transform localToGlobal = new TransformChain(
                gt,
                transducerPosition
        ).computeSourceTransform(data);
        Transform localToRobot = gt.getTransform(data).invert().multiply(
                localToGlobal
        );

        for (ChannelData line : data.getRecords()) {
            if (line == null) {
                continue;
            }

            final int physFan = line.getChannel();
            // The configuration's row index is shifted by one so it can be compared with the
            // 1-based minFan and maxFan.
            final int rowFan = con1.rowOf(physFan) + 1;

            if (rowFan < minFan.getInt() || rowFan > maxFan.getInt()) {
                // Transducer row is outside the interesting range.
                line.crop(0, 0); // Removes all samples from line.
                continue;
            }

            final int columnFan = con1.columnOf(line.getChannel()) + 1;
            if (columnFan < minVertFan.getInt() || columnFan > maxVertFan.getInt()) {
                // Transducer column is outside the interesting range.
                line.crop(0, 0); // Removes all samples from line.
                continue;
            }

            // Find the closest sample to the transducer for which the sample
            // point is inside the max range and outside the min range.
            final float maxRange = this.maxRange.getFloat();
            final float minRange = this.minRange.getFloat();
            // The bounds start at the range limits, and the depth and horizontal tests can only
            // narrow them.
            float lowRangeBound = minRange;
            float highRangeBound = maxRange;

            // Get the depth of the transducer.
            final float zAtMaxRange = -localToGlobal.translation().z;
            // Along direction p, a point at range r lies at depth z0 + r * depth, so solving for
            // minDepth and maxDepth gives the cut ranges. Example: z0 = 2, depth = 0.5 and limits
            // 0..10 give cut1 = -4 and cut2 = 16. A negative depth swaps their order, which is why
            // min and max pick the low and high cut.
            for (Vector3 p : cutCorners(depthCut.getValue(), physFan)) {
                final float depth = -localToGlobal.rotation().rotate(p).z;
                // A direction with no vertical component never changes depth with range, so it
                // adds no bound; skipping it also avoids dividing by zero.
                if (depth != 0f) {
                    final float cut1 = (minDepth.getFloat() - zAtMaxRange) / depth;
                    final float cut2 = (maxDepth.getFloat() - zAtMaxRange) / depth;
                    lowRangeBound = Math.max(lowRangeBound, Math.min(cut1, cut2));
                    highRangeBound = Math.min(highRangeBound, Math.max(cut1, cut2));
                }
            }

            // Get the robot-x coordinate of the transducer
            final float rxAtMaxHorizontal = localToRobot.translation().x;
            // Same range solving as the depth test, but on the x component in the frame of
            // localToRobot, with the horizontal limits.
            for (Vector3 p : cutCorners(horizontalCut.getValue(), physFan)) {
                final float rx = localToRobot.rotation().rotate(p).x;
                if (rx != 0f) {
                    final float cut1 = (minHorizontal.getFloat() - rxAtMaxHorizontal) / rx;
                    final float cut2 = (maxHorizontal.getFloat() - rxAtMaxHorizontal) / rx;
                    lowRangeBound = Math.max(lowRangeBound, Math.min(cut1, cut2));
                    highRangeBound = Math.min(highRangeBound, Math.max(cut1, cut2));
                }
            }

            // Both indices are clamped to 0..sample count, so a bound beyond either end of the
            // line keeps that whole side of the line.
            int minSample = MathUtils.clamp(
                    line.getSampleIndex(lowRangeBound) + 1, 0, line.getSampleCount());
            int maxSample = MathUtils.clamp(line.getSampleIndex(highRangeBound), 0, line.getSampleCount());

            // An empty or inverted interval, which can come from conflicting limits, removes every
            // sample.
            if (minSample >= maxSample) {
                // All samples are outside the range,
                // just remove the line.
                line.crop(0, 0);
                continue;
            } else if (minSample > 0 || maxSample < line.getSampleCount()) {
                line.crop(minSample, maxSample);
            }
        }
    }

    /**
     * Gives the directions that the cut tests use: one centre direction from the configuration, or
     * the four precomputed corners. The calling loops keep the tightest bound across all returned
     * directions.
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
