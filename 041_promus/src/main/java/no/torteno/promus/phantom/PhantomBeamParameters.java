/*
 * Declares the phantom-beam parameters and wires listeners that pass flags to dependent
 * parameters. beamDirType chooses which position and direction values buildBeams reads, numBeams
 * toggles the last-start values, and fanAggregationType toggles fanHalfWidth.
 * PhantomBeamComputation calls setBeamAngles with the sector limits and transducer orientation,
 * and createComputation or c yields that computation.
 */
package no.torteno.promus.phantom;

import java.util.List;

import no.torteno.korona.computation.j_2;
import no.torteno.korona.computation.l;
import no.torteno.korona.computation.m;
import no.torteno.korona.computation.n;
import no.torteno.korona.data.e.u;
import no.torteno.promus.config.PromusTransducerSetup;
import no.torteno.promus.sector.PromusSectorConfig;
import no.torteno.tools.m.B;
import no.torteno.tools.m.C;
import no.torteno.tools.m.U;
import no.torteno.tools.m.X;
import no.torteno.tools.m.a_2;
import no.torteno.tools.m.t;
import no.torteno.tools.m.x;

/**
 * Parameters for computing phantom beam
 */
public final class PhantomBeamParameters extends m {

    /**
     * Selects the case in PhantomBeamComputation.buildBeams; the default is VERTICAL.
     */
    final C<BeamDirType> beamDirType = new C<>(new B("BeamDirType",
            "Beam direction type"), BeamDirType.VERTICAL, BeamDirType.values(), "Type of beam direction");
    // if beam dir. type is horizontal or vertical
    final t verticalPlaneAngle = new t(new B("VerticalPlaneAngle",
            "Vertical plane angle"), 0.0f, U.g, "Horizontal angle of vertical cut plane");
    /**
     * Becomes the third coordinate of the first start point in the horizontal case; lowerDepth is
     * used only when numBeams exceeds one.
     */
    final t upperDepth = new t(new B("UpperDepth", "Upper depth"), 25.0f, U.o,
            "Depth of uppermost phantom beam");
    final t lowerDepth = new t(new B("LowerDepth", "Lower depth"), 200.0f, U.o,
            "Depth of lowermost phantom beam");
    // if beam dir. type is vertical
    final t innerDistance = new t(new B("InnerDist",
            "Inner distance"), 25.0f, U.o,
            "Distance from transducer of innermost phantom beam");
    /**
     * innerDistance and outerDistance are the radial distances of the first and last start points
     * along verticalPlaneAngle.
     */
    final t outerDistance = new t(new B("OuterDist",
            "Outer distance"), 400.0f, U.o,
            "Distance from transducer of outermost phantom beam");
    /**
     * Is the shared third coordinate of both vertical start points, so all vertical beams start at
     * one depth.
     */
    final t startDepth = new t(new B("StartDepth", "Start depth"), 0.0f, U.o,
            "Start depth of vertical phantom beams");
    // if beam dir. type is general
    final t xStart = new t(new B("X position", "X position"), 0.0f, U.o,
            "X pos for start of beam, X is alongship direction");
    /**
     * The default −300 matches lastYStart, so with default values the first and last start points
     * coincide.
     */
    final t yStart = new t(new B("Y position", "Y position"), -300.0f, U.o,
            "Y pos for start of beam, Y is athwartship direction, positive to starboard");
    final t zStart = new t(new B("Z position", "Z position"), 0.0f, U.o,
            "Z pos for start of "
            + "beam, positive downwards");

    // number of beams and start position of the last beam
    public final x numBeams = new x(new B("NumBeams",
            "Number of phantom beams"), 1, U.d, X.b(1), "The number of phantom beams");
    /**
     * Is read only in the general case, and only when numBeams exceeds one, as the point toward
     * which intermediate beams are spaced.
     */
    final t lastXStart = new t(new B("LastBeamStartX", "Last X position"), 0.0f, U.o,
            "Last X pos for start of beam. X is alongship direction");
    final t lastYStart = new t(new B("LastBeamStartY", "Last Y position"), -300.0f, U.o,
            "Last Y pos for start of beam. Y is athwartship direction, positive to starboard");
    final t lastZStart = new t(new B("LastBeamStartZ", "Last Z position"), 0.0f, U.o,
            "Last Z pos for start of beam, positive downwards");

    // if beam dir. type is general
    final t xDirection = new t(new B("X dir", "X dir"), 0.0f, U.b,
            "X direction of knife, positive alongship against bow (usually 0)");
    final t yDirection = new t(new B("Y dir", "Y dir"), 0.0f, U.b,
            "Y direction of knife, positive athwartship starboard (0 for vertical, 1 for horizontal)");
    final t zDirection = new t(new B("Z dir", "Z dir"), 1.0f, U.b,
            "Z direction of knife, positive downwards (1 for vertical, 0 for horizontal)");

    /**
     * Becomes each PhantomBeam's step: with 1, sample indices 0 to 500 are taken, and with 2,
     * indices 0 to 250.
     */
    final t sampleDistance = new t(new B("Sample distance", "Sample distance"), 1f, U.o,
            "Distance between phantom samples");

    /**
     * NONE reads one fan per sample; AVERAGE and MAX combine a window of fanHalfWidth fans on each
     * side of the center beam.
     */
    final C<FanAggregationType> fanAggregationType = new C<>(new B(
            "FanAggregationType", "Fan aggregation type"),
            FanAggregationType.NONE,
            FanAggregationType.values(),
            "Type of fan aggregation");

    /**
     * For example, half width 2 covers up to five beams, and fewer at sector edges where the
     * window is clamped.
     */
    final x fanHalfWidth = new x(new B("FanAggregationHalfWidth",
            "Half width of fan aggregation window"), 0, U.d, X.b(0),
            "Half width of fan aggregation window in number of fans");

    public PhantomBeamParameters() {
        beamDirType.a(this::applyBeamDirType);
        // lastX/Y/ZStart get a(true) only for more than one beam, while applyBeamDirType
        // separately passes them isGeneral through b.
        numBeams.a(n -> {
            final boolean multiple = n > 1;
            lastXStart.a(multiple);
            lastYStart.a(multiple);
            lastZStart.a(multiple);
        });
        fanAggregationType.a(t -> fanHalfWidth.a(t != FanAggregationType.NONE));
    }

    /**
     * The inherited h and i come first; the rest follow field declaration order.
     */
    @Override
    public List<? extends a_2<?>> getParameters() {
        return List.of(h, i,
                beamDirType,
                verticalPlaneAngle,
                upperDepth,
                lowerDepth,
                innerDistance,
                outerDistance,
                startDepth,
                xStart,
                yStart,
                zStart,
                numBeams,
                lastXStart,
                lastYStart,
                lastZStart,
                xDirection,
                yDirection,
                zDirection,
                sampleDistance,
                fanAggregationType,
                fanHalfWidth);
    }

    /**
     * PhantomBeamComputation reads this key as a Path to load the transducer configuration.
     */
    @Override
    public List<B> g() {
        return List.of(PromusTransducerSetup.transducerInfo);
    }

    /**
     * For example, HORIZONTAL passes true to b only for verticalPlaneAngle, upperDepth and
     * lowerDepth, and false for all the others.
     */
    private void applyBeamDirType(final BeamDirType beamDirType) {
        final boolean isGeneral = beamDirType == BeamDirType.GENERAL;
        final boolean isHorisontal = beamDirType == BeamDirType.HORIZONTAL;
        final boolean isVertical = beamDirType == BeamDirType.VERTICAL;

        verticalPlaneAngle.b(isHorisontal || isVertical);
        upperDepth.b(isHorisontal);
        lowerDepth.b(isHorisontal);
        innerDistance.b(isVertical);
        outerDistance.b(isVertical);
        startDepth.b(isVertical);
        xStart.b(isGeneral);
        yStart.b(isGeneral);
        zStart.b(isGeneral);
        lastXStart.b(isGeneral);
        lastYStart.b(isGeneral);
        lastZStart.b(isGeneral);
        xDirection.b(isGeneral);
        yDirection.b(isGeneral);
        zDirection.b(isGeneral);
    }

    /**
     * Converts the radian sector limits to degrees and adds mounting: −1.0 rad with mounting 10
     * gives about −47.3.
     */
    void setBeamAngles(final PromusSectorConfig sectorConfig, final float mounting) {
        final double n = sectorConfig.startAngle();
        final double p = sectorConfig.endAngle();
        final float startAngle = (float) (Math.toDegrees(n) + mounting);
        final float endAngle = (float) (Math.toDegrees(p) + mounting);
        verticalPlaneAngle.a(startAngle, endAngle);
    }

    public n createComputation(final l cec, final u di) {
        return new PhantomBeamComputation(this, cec, di);
    }

    /**
     * Delegates to createComputation, so both return a new PhantomBeamComputation per call.
     */
    public j_2 c(final l cec, final u di) {
        return createComputation(cec, di);
    }
}
