/*
 * Trims or drops the echo segments of each frame by fan index, range, depth and horizontal
 * distance. The constructor reads the transducer depth and tilt from the configured XML file and
 * precomputes, for each line, four unit direction vectors at the corners of the scaled beam.
 * processFrame first removes segments outside the fan limits. It then narrows a range interval
 * [t1, t2] with depth and horizontal cuts tested at the points that cutPoints picks, and turns
 * that interval into sample indices to crop or remove the segment.
 */
package no.torteno.promus.filter;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.FrameComputation;
import no.torteno.korona.data.echo.DataFrame;
import no.torteno.korona.data.echo.DataInput;
import no.torteno.korona.data.echo.model.beam.LineInfo;
import no.torteno.korona.data.echo.model.segment.Segment;
import no.torteno.korona.data.echo.model.segment.SegmentData;
import no.torteno.korona.util.look.FrameLookDirection;
import no.torteno.korona.util.look.LookDirection;
import no.torteno.promus.core.data.sample.PromusData;
import no.torteno.promus.core.geometry.RayCalculator;
import no.torteno.promus.core.geometry.TransducerGeometry;
import no.torteno.promus.core.setup.PromusConfig;
import no.torteno.promus.core.setup.PromusInputs;
import no.torteno.tools.Numbers;
import no.torteno.tools.ToolsException;
import no.torteno.tools.math.Angle;
import no.torteno.tools.math.AngleMath;
import no.torteno.tools.math.geometry.Point3;
import no.torteno.tools.math.geometry.Ray;
import no.torteno.tools.xml.XmlUtil;

class CutFilterComputation extends FrameComputation {

    private final CutFilterModule module;
    private final PromusData promusData;
    private final TransducerGeometry geometry;
    /**
     * Indexed by 1-based line number, so slot 0 stays null. A to D pair the plus and minus
     * half-width offsets in the two angles.
     */
    private final Point3[] cornerPointsA;
    private final Point3[] cornerPointsB;
    private final Point3[] cornerPointsC;
    private final Point3[] cornerPointsD;

    CutFilterComputation(CutFilterModule module,
            ComputationContext context,
            DataInput input) {
        super(module, context, input);
        this.module = module;
        this.promusData = (PromusData) requireData(PromusData.class, "Not PROMUS data");
        // This is the input the module declares in getDescriptors; its depth becomes the z offset
        // of the transducer origin.
        Path configFile = module.getInputFile(PromusInputs.CONFIG_FILE);
        PromusConfig configReader = new PromusConfig(XmlUtil.read(configFile).getRootElement());
        geometry = new TransducerGeometry(new Point3(0f, 0f, configReader.transducerDepth.getValue()),
                configReader.transducerTilt.getValue());
        final List<?> lines = input.getInfo().getLineConfiguration().getLines();
        cornerPointsA = new Point3[lines.size() + 1];
        cornerPointsB = new Point3[lines.size() + 1];
        cornerPointsC = new Point3[lines.size() + 1];
        cornerPointsD = new Point3[lines.size() + 1];
        for (int i = 1; i <= lines.size(); i++) {
            LineInfo beamInfo = (LineInfo) lines.get(i - 1);
            // Half the scaled beam width in radians is the offset from the beam axis, for example
            // a 7 degree beam with scaling 1 gives 3.5 degrees, about 0.061 rad.
            final double phiA = 0.5 * Math.toRadians(
                    beamInfo.getAlongshipBeamWidth() * (Float) module.beamWidthScaling.getRawValue());
            final double phiB = 0.5 * Math.toRadians(
                    beamInfo.getAthwartshipBeamWidth() * (Float) module.beamWidthScaling.getRawValue());
            final Angle unit1 = new Angle(phiA);
            final Angle unit2 = new Angle(phiB);
            Angle u1 = promusData.getAlongshipAngle(i);
            Angle C1 = u1.minus(unit1);
            Angle D1 = u1.plus(unit1);
            Angle u2 = promusData.getAthwartshipAngle(i);
            Angle C2 = u2.minus(unit2);
            Angle D2 = u2.plus(unit2);
            // Each corner lies at distance 1, so it serves as a direction vector in the cut tests.
            cornerPointsA[i] = AngleMath.pointAt(1.0, D1, D2);
            cornerPointsB[i] = AngleMath.pointAt(1.0, D1, C2);
            cornerPointsC[i] = AngleMath.pointAt(1.0, C1, C2);
            cornerPointsD[i] = AngleMath.pointAt(1.0, C1, D2);
        }
    }

    @Override
    protected void processFrame(DataFrame data) {
        LookDirection lookDir = new FrameLookDirection(data);
        // The horizontal ray is the look ray expressed in the vertical coordinate system, whose x
        // axis measures horizontal distance.
        Ray lookRay = new RayCalculator(lookDir, geometry).compute(data);
        Ray horizRay = lookDir.getCoordinateSystem(data).vertical().transform(lookRay);
        for (Segment segment : data.getSegments()) {
            if (segment == null) {
                continue;
            }
            final SegmentData segmentData =
                    segment.getData();
            final int line = segmentData.getLine();
            {
                // Fan indices are 0-based and the limits 1-based, hence the +1. After removal,
                // continue skips every further cut for that segment.
                int lineNumber = promusData.getFanIndex(line) + 1;
                if (lineNumber < module.minFan.getValue()
                        || lineNumber > module.maxFan.getValue()) {
                    data.remove(segmentData);
                    continue;
                }
            }
            {
                int lineNumber = promusData.getVerticalFanIndex(segmentData.getLine()) + 1;
                if (lineNumber < module.minVertFan.getValue()
                        || lineNumber > module.maxVertFan.getValue()) {
                    data.remove(segmentData);
                    continue;
                }
            }
            // The kept range starts as [minRange, maxRange], and each cut can only narrow it.
            float t1 = module.minRange.getValue();
            float t2 = module.maxRange.getValue();
            // Depth cuts
            {
                final float beamStart = -lookRay.getOrigin().getZ();
                for (Point3 p : cutPoints((String) module.depthCut.getRawValue(),
                        line)) {
                    float depth = -lookRay.getOrientation().rotatedZ(p);
                    if (depth != 0) {
                        // Solving beamStart + t * depth = limit for t gives the range where this
                        // direction reaches each limit. For example, beamStart 5, minDepth 10,
                        // maxDepth 50 and depth 0.5 give tm 10 and tM 90. Min and max keep the
                        // order when depth is negative, and a zero component sets no limit.
                        final float tm = (module.minDepth.getValue()
                                - beamStart) / depth;
                        final float tM = (module.maxDepth.getValue()
                                - beamStart) / depth;
                        // Intersecting over every test point keeps only ranges where all points
                        // lie inside the cut, so the extent option cuts harder than the centre
                        // option.
                        t1 = Math.max(t1, Math.min(tm, tM));
                        t2 = Math.min(t2, Math.max(tm, tM));
                    }
                }
            }
            // Horizontal cuts
            {
                final float beamStart = horizRay.getOrigin().getX();
                for (Point3 p : cutPoints((String) module.horizontalCut.getRawValue(),
                        line)) {
                    float depth = horizRay.getOrientation().rotatedX(p);
                    if (depth != 0) {
                        final float tm = (module.minHorizontal.getValue()
                                - beamStart) / depth;
                        final float tM = (module.maxHorizontal.getValue()
                                - beamStart) / depth;
                        t1 = Math.max(t1, Math.min(tm, tM));
                        t2 = Math.min(t2, Math.max(tm, tM));
                    }
                }
            }
            // The +1 starts after the sample at t1. Clamping to [0, sampleCount] keeps crop
            // indices inside the data.
            final int startIndex = Numbers.clamp(segmentData.getSampleIndex(t1) + 1,
                    0, segmentData.getSampleCount());
            final int endIndex = Numbers.clamp(segmentData.getSampleIndex(t2),
                    0, segmentData.getSampleCount());
            // An empty interval removes the segment, and a crop happens only when the interval is
            // narrower than the segment.
            if (startIndex >= endIndex) {
                data.remove(segmentData);
            } else if (startIndex > 0 || endIndex < segmentData.getSampleCount()) {
                segmentData.crop(startIndex, endIndex);
            }
        }
    }

    /**
     * The name must equal one of the choices declared in CutFilterModule, otherwise ToolsException
     * is thrown. The centre option yields one beam direction and the extent option yields four
     * corners.
     */
    private Point3[] cutPoints(String name, int line) {
        final Point3[] points;
        switch (name) {
            case "Sample center" -> {
                points = new Point3[]{promusData.getBeamDirection(line)};
            }
            case "Sample extent" -> {
                points = new Point3[]{cornerPointsA[line],
                    cornerPointsB[line],
                    cornerPointsC[line],
                    cornerPointsD[line]};
            }
            default -> {
                throw new ToolsException("Unknown cut value: " + name);
            }
        }
        return points;
    }
}
