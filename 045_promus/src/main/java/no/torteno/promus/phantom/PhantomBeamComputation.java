/*
 * Holds the phantom beam settings and keeps the settings panel consistent. Listeners show only the
 * inputs that matter for the chosen layout and enable the last-position and half-width inputs only
 * when they apply. The installation file is required, and setPlaneAngles, called by the processor,
 * limits the plane angle to the sector the data covers. createProcessor hands the data set to a
 * PhantomBeamProcessor, which reads these settings in its constructor.
 */
package no.torteno.promus.phantom;

import java.util.List;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ComputationProcessor;
import no.torteno.korona.data.model.DataSet;
import no.torteno.promus.plugin.data.promus.PromusData;
import no.torteno.promus.plugin.installation.InstallationFiles;
import no.torteno.tools.settings.EnumSetting;
import no.torteno.tools.settings.FloatSetting;
import no.torteno.tools.settings.IntSetting;
import no.torteno.tools.settings.Range;
import no.torteno.tools.settings.SettingKey;
import no.torteno.tools.settings.Unit;

public class PhantomBeamComputation extends Computation {
    /**
     * Chooses which of the three layouts buildBeams uses: HORIZONTAL, VERTICAL or GENERAL.
     */
    public final EnumSetting<BeamDirType> beamType = new EnumSetting<>(
            new SettingKey("BeamDirType", "Beam direction type"),
            BeamDirType.VERTICAL, BeamDirType.values(),
            "Type of beam direction");
    /**
     * In degrees; VERTICAL places beam starts along this bearing, HORIZONTAL points the beams
     * along it, and setPlaneAngles sets its range.
     */
    public final FloatSetting verticalPlaneAngle = new FloatSetting(
            new SettingKey("VerticalPlaneAngle", "Vertical plane angle"),
            0f, Unit.DEGREES,
            "Horizontal angle of vertical cut plane");
    /**
     * HORIZONTAL only: depth of the first beam's start, before the flip into the processor's
     * frame.
     */
    public final FloatSetting upperDepth = new FloatSetting(
            new SettingKey("UpperDepth", "Upper depth"), 25f, Unit.METERS,
            "Depth of uppermost phantom beam");
    /**
     * HORIZONTAL only: depth of the last beam's start; any beams in between are spaced evenly.
     */
    public final FloatSetting lowerDepth = new FloatSetting(
            new SettingKey("LowerDepth", "Lower depth"), 200f, Unit.METERS,
            "Depth of lowermost phantom beam");
    /**
     * VERTICAL only: horizontal distance of the first beam's start along verticalPlaneAngle.
     */
    public final FloatSetting innerDistance = new FloatSetting(
            new SettingKey("InnerDist", "Inner distance"), 25f, Unit.METERS,
            "Distance from transducer of innermost phantom beam");
    /**
     * VERTICAL only: horizontal distance of the last beam's start along verticalPlaneAngle.
     */
    public final FloatSetting outerDistance = new FloatSetting(
            new SettingKey("OuterDist", "Outer distance"), 400f, Unit.METERS,
            "Distance from transducer of outermost phantom beam");
    /**
     * VERTICAL only: Z of every vertical beam's start before the flip.
     */
    public final FloatSetting startDepth = new FloatSetting(
            new SettingKey("StartDepth", "Start depth"), 0f, Unit.METERS,
            "Start depth of vertical phantom beams");
    /**
     * GENERAL only: first beam start, with Z positive down before buildBeams flips it.
     */
    public final FloatSetting startX = new FloatSetting(
            new SettingKey("X position", "X position"), 0f, Unit.METERS,
            "X pos for start of beam, X is alongship direction");
    public final FloatSetting startY = new FloatSetting(
            new SettingKey("Y position", "Y position"), -300f, Unit.METERS,
            "Y pos for start of beam, Y is athwartship direction, positive to starboard");
    public final FloatSetting startZ = new FloatSetting(
            new SettingKey("Z position", "Z position"), 0f, Unit.METERS,
            "Z pos for start of beam, positive downwards");
    /**
     * At least 1; above 1 it adds evenly spaced beams plus two line-reduction beams labelled max
     * and average.
     */
    public final IntSetting beamCount = new IntSetting(
            new SettingKey("NumBeams", "Number of phantom beams"), 1, Unit.COUNT, Range.atLeast(1),
            "The number of phantom beams");
    /**
     * GENERAL only: last beam start, used when beamCount is above 1.
     */
    public final FloatSetting lastStartX = new FloatSetting(
            new SettingKey("LastBeamStartX", "Last X position"), 0f, Unit.METERS,
            "Last X pos for start of beam. X is alongship direction");
    public final FloatSetting lastStartY = new FloatSetting(
            new SettingKey("LastBeamStartY", "Last Y position"), -300f, Unit.METERS,
            "Last Y pos for start of beam. Y is athwartship direction, positive to starboard");
    public final FloatSetting lastStartZ = new FloatSetting(
            new SettingKey("LastBeamStartZ", "Last Z position"), 0f, Unit.METERS,
            "Last Z pos for start of beam, positive downwards");
    /**
     * Only the direction counts, since applyRotation normalizes it; e.g. (0, 1, 1) acts like (0,
     * 2, 2).
     */
    public final FloatSetting dirX = new FloatSetting(
            new SettingKey("X dir", "X dir"), 0f, Unit.NONE,
            "X direction of knife, positive alongship against bow (usually 0)");
    public final FloatSetting dirY = new FloatSetting(
            new SettingKey("Y dir", "Y dir"), 0f, Unit.NONE,
            "Y direction of knife, positive athwartship starboard (0 for vertical, 1 for horizontal)");
    public final FloatSetting dirZ = new FloatSetting(
            new SettingKey("Z dir", "Z dir"), 1f, Unit.NONE,
            "Z direction of knife, positive downwards (1 for vertical, 0 for horizontal)");

    /**
     * Spacing of points along each phantom beam and of steps in the max and average line samplers.
     */
    public final FloatSetting sampleDistance = new FloatSetting(
            new SettingKey("Sample distance", "Sample distance"), 1f, Unit.METERS,
            "Distance between phantom samples");
    /**
     * NONE samples a single fan; AVERAGE and MAX reduce over neighbouring fans through
     * FanAggregator.
     */
    public final EnumSetting<FanAggregationType> fanAggregation = new EnumSetting<>(
            new SettingKey("FanAggregationType", "Fan aggregation type"),
            FanAggregationType.NONE,
            FanAggregationType.values(),
            "Type of fan aggregation");
    /**
     * Fans taken on each side of the sampled fan; 0 uses just that fan even with aggregation on.
     */
    public final IntSetting fanHalfWidth = new IntSetting(
            new SettingKey("FanAggregationHalfWidth", "Half width of fan aggregation window"),
            0, Unit.COUNT, Range.atLeast(0),
            "Half width of fan aggregation window in number of fans");


    public PhantomBeamComputation() {
        // register change events to disable irrelevant configs
        beamType.addListener(t -> applyBeamType((BeamDirType) t));

        beamCount.addListener(o -> {
            // Last positions only mark where the row of beams ends, so they matter only with more
            // than one beam.
            boolean multipleBeams = (int) o > 1;
            lastStartX.setEnabled(multipleBeams);
            lastStartY.setEnabled(multipleBeams);
            lastStartZ.setEnabled(multipleBeams);
        });
        // The half width has no effect with NONE.
        fanAggregation.addListener(o -> fanHalfWidth.setEnabled(((FanAggregationType) o) != FanAggregationType.NONE));
        // The sample distance must stay positive.
        sampleDistance.setRange(Float.MIN_VALUE, Float.MAX_VALUE);
    }
    
    @Override
    public List<SettingKey> getRequiredFiles() {
        // The processor reads the transducer depth and angle from this installation file.
        return List.of(InstallationFiles.INSTALLATION);
    }

    private void applyBeamType(BeamDirType type) {
        // GENERAL shows the free start, last start and direction inputs; the other two types use
        // the angle, depth and distance inputs.
        boolean simpleBeams = type == BeamDirType.GENERAL;
        boolean horizontal = type == BeamDirType.HORIZONTAL;
        boolean vertical = type == BeamDirType.VERTICAL;

        // The plane angle is used by both HORIZONTAL and VERTICAL.
        verticalPlaneAngle.setVisible(horizontal || vertical);
        upperDepth.setVisible(horizontal);
        lowerDepth.setVisible(horizontal);
        innerDistance.setVisible(vertical);
        outerDistance.setVisible(vertical);
        startDepth.setVisible(vertical);

        startX.setVisible(simpleBeams);
        startY.setVisible(simpleBeams);
        startZ.setVisible(simpleBeams);
        lastStartX.setVisible(simpleBeams);
        lastStartY.setVisible(simpleBeams);
        lastStartZ.setVisible(simpleBeams);

        dirX.setVisible(simpleBeams);
        dirY.setVisible(simpleBeams);
        dirZ.setVisible(simpleBeams);
    }

    /**
     * Converts the data's start and end angles from radians to degrees and adds the given angle;
     * e.g. -0.5 to 0.5 rad with 10 gives about -18.65 to 38.65 degrees.
     */
    void setPlaneAngles(PromusData data, float countryRocAngle) {
        double angle1 = data.getStartAngle();
        double angle2 = data.getEndAngle();
        float start = (float) (Math.toDegrees(angle1) + countryRocAngle);
        float end = (float) (Math.toDegrees(angle2) + countryRocAngle);
        verticalPlaneAngle.setRange(start, end);
    }

    @Override
    public ComputationProcessor createProcessor(ComputationContext ctx, DataSet data) {
        return new PhantomBeamProcessor(this, ctx, data);
    }
}
