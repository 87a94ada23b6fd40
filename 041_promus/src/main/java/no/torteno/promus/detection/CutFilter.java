/*
 * Trims or removes each beam of a ping so that only samples inside configured range, depth and
 * horizontal-distance windows, and inside selected fan and vertical-fan windows, remain. The
 * constructor reads the transducer file named by the settings dependency to build a view
 * transform. It also precomputes, for every beam, four unit edge directions from its elevation and
 * azimuth widened by half the scaled beam widths. process builds two poses per ping, then for each
 * beam intersects the depth and horizontal limits with the direction set that getCutPlanes picks,
 * narrowing a start and end range. That range becomes sample indices that trim or drop the beam.
 */
package no.torteno.promus.detection;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.data.model.ComputationInput;
import no.torteno.korona.data.model.PingData;
import no.torteno.korona.data.model.acoustic.beam.BeamRegion;
import no.torteno.korona.data.model.acoustic.beam.BeamSamples;
import no.torteno.korona.data.model.acoustic.channel.BeamInfo;
import no.torteno.korona.util.geometry.CoordinateSystem;
import no.torteno.korona.util.geometry.PingCoordinateSystem;
import no.torteno.promus.config.PromusTransducerConfig;
import no.torteno.promus.config.PromusTransducerSetup;
import no.torteno.promus.sector.PromusSectorConfig;
import no.torteno.promus.ping.ClusterAssigner;
import no.torteno.promus.ping.ViewTransform;
import no.torteno.tools.math.Angle;
import no.torteno.tools.math.SphericalCoordinates;
import no.torteno.tools.math.geometry.Pose;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.xml.XmlReader;

final class CutFilter extends Computation {

    private final RangeFilterSettings settings;
    private final PromusSectorConfig promusData;
    private final ViewTransform projection;

    /**
     * Four edge directions per beam, indexed by the 1-based beam number, so slot 0 is never
     * filled; MaxMax pairs the lower elevation edge with the lower azimuth edge, and the other
     * three arrays take the remaining combinations as set in the constructor.
     */
    private final Vector3[] planesMaxMax;
    private final Vector3[] planesMaxMin;
    private final Vector3[] planesMinMax;
    private final Vector3[] planesMinMin;

    CutFilter(RangeFilterSettings settings, ComputationContext context, ComputationInput data) {
        super(settings, context, data);
        this.settings = settings;

        // Sector geometry that supplies elevation, azimuth, fan numbers and beam directions for
        // the steps below.
        promusData = requireData(PromusSectorConfig.class, "Not PROMUS data");

        // The path resolves through the transducer-info dependency declared in
        // RangeFilterSettings.getDependencies; the vertical offset becomes the z translation of
        // the view transform.
        Path transducerInfoFile = settings.getDependencyPath(PromusTransducerSetup.transducerInfo);
        PromusTransducerConfig transducerConfig = new PromusTransducerConfig(XmlReader.read(transducerInfoFile).getRootElement());
        projection = new ViewTransform(
                new Vector3(0.0f, 0.0f, transducerConfig.verticalOffset.floatValue()),
                transducerConfig.orientation.floatValue());

        List<BeamInfo> beamInfo = data.getSource().getChannelConfig().getBeams();
        planesMaxMax = new Vector3[beamInfo.size() + 1];
        planesMaxMin = new Vector3[beamInfo.size() + 1];
        planesMinMax = new Vector3[beamInfo.size() + 1];
        planesMinMin = new Vector3[beamInfo.size() + 1];

        // Runs from 1 so the index matches the beam numbers passed to getElevation and getAzimuth
        // and later read from BeamSamples.getBeamNumber.
        for (int i = 1; i <= beamInfo.size(); i++) {
            BeamInfo info = beamInfo.get(i - 1);
            // Half the scaled width, in radians: an along width of 10 degrees at scaling 1 gives
            // 0.5 * toRadians(10) ≈ 0.0873 rad, that is 5 degrees each side; scaling 0 collapses
            // all four edges onto the centre direction.
            double alongBeamWidth = 0.5 * Math.toRadians(info.getAlongBeamWidth() * settings.beamWidthScaling.getValue());
            double acrossBeamWidth = 0.5 * Math.toRadians(info.getAcrossBeamWidth() * settings.beamWidthScaling.getValue());

            Angle beamAv = new Angle(alongBeamWidth);
            Angle fanAv = new Angle(acrossBeamWidth);

            Angle upward = promusData.getElevation(i);
            Angle maxBeamHorizontal = upward.plus(beamAv);
            Angle minBeamHorizontal = upward.minus(beamAv);
            Angle fanAngle = promusData.getAzimuth(i);
            Angle maxFanHorizontal = fanAngle.plus(fanAv);
            Angle minFanHorizontal = fanAngle.minus(fanAv);

            // Radius 1.0 yields unit vectors, so a component of one of them is the change in that
            // coordinate per metre of range.
            planesMaxMax[i] = SphericalCoordinates.toVector(1.0, minBeamHorizontal, minFanHorizontal);
            planesMaxMin[i] = SphericalCoordinates.toVector(1.0, minBeamHorizontal, maxFanHorizontal);
            planesMinMax[i] = SphericalCoordinates.toVector(1.0, maxBeamHorizontal, maxFanHorizontal);
            planesMinMin[i] = SphericalCoordinates.toVector(1.0, maxBeamHorizontal, minFanHorizontal);
        }
    }

    @Override
    protected void process(PingData dataset) {
        // Region cuts
        CoordinateSystem transform = new PingCoordinateSystem(dataset);
        // Both poses are computed once per ping and shared by every beam below; fanPoints is
        // beamPoints mapped through the inverse of this ping's transform.
        Pose beamPoints = new ClusterAssigner(transform, projection).computePose(dataset);
        Pose fanPoints = transform.forPing(dataset).inverse().apply(beamPoints);

        // Slots may be null and are skipped; every non-null beam ends up trimmed, left whole or
        // removed.
        for (BeamRegion region : dataset.getBeamSlots()) {
            if (region != null) {
                BeamSamples samples = region.getBeamData();
                int beamIndex = samples.getBeamNumber();
                // The fan number is shifted by one so it is compared on the same scale as minFan
                // and maxFan (defaults 1 and 20); beams outside the window are removed.
                int fanIndex = promusData.getFan(beamIndex) + 1;
                if (fanIndex >= settings.minFan.intValue() && fanIndex <= settings.maxFan.intValue()) {
                    int vertFanIndex = promusData.getVerticalFan(samples.getBeamNumber()) + 1;
                    if (vertFanIndex >= settings.minVertFan.intValue() && vertFanIndex <= settings.maxVertFan.intValue()) {
                        // The cuts below only ever raise startRange or lower endRange, so the
                        // result never leaves the configured range window.
                        float startRange = settings.minRange.floatValue();
                        float endRange = settings.maxRange.floatValue();

                        // Filter beams by range and depth
                        // Start with distance along the axis of the transducer
                        float alongBeamDistance = -beamPoints.getTranslation().getZ();
                        // Depth at range r along a direction is alongBeamDistance + r *
                        // alongAxisDistance, so each limit is solved for r. With alongBeamDistance
                        // 2, rate 0.5 and depth limits 0 and 1000, the cuts are -4 and 1996,
                        // leaving the default 0 to 400 unchanged. A negative rate swaps the two
                        // cuts, hence the min and max. With SAMPLE_EXTENT every edge must satisfy
                        // the limits.
                        Vector3[] cutPlanes = getCutPlanes(settings.depthCut.getValue(), beamIndex);
                        for (Vector3 depthPlane : cutPlanes) {
                            float alongAxisDistance = -beamPoints.getRotation().zComponent(depthPlane);
                            // A zero rate means the direction never changes depth, so that
                            // direction adds no constraint and the division is avoided.
                            if (alongAxisDistance != 0) {
                                float rangeDepthCut1 = (settings.minDepth.floatValue() - alongBeamDistance) / alongAxisDistance;
                                float rangeDepthCut2 = (settings.maxDepth.floatValue() - alongBeamDistance) / alongAxisDistance;
                                startRange = Math.max(startRange, Math.min(rangeDepthCut1, rangeDepthCut2));
                                endRange = Math.min(endRange, Math.max(rangeDepthCut1, rangeDepthCut2));
                            }
                        }

                        // Filter by horizontal distance
                        float centerDistance = fanPoints.getTranslation().getY();
                        cutPlanes = getCutPlanes(settings.horizontalCut.getValue(), beamIndex);
                        // Same solving as for depth, using the y coordinate of the fan pose and
                        // the horizontal limits.
                        for (Vector3 horizontalPlane : cutPlanes) {
                            float horizontalDistance = fanPoints.getRotation().yComponent(horizontalPlane);
                            if (horizontalDistance != 0) {
                                float rangeHorizontalCut1 = (settings.minHorizontal.floatValue() - centerDistance) / horizontalDistance;
                                float rangeHorizontalCut2 = (settings.maxHorizontal.floatValue() - centerDistance) / horizontalDistance;
                                startRange = Math.max(startRange, Math.min(rangeHorizontalCut1, rangeHorizontalCut2));
                                endRange = Math.min(endRange, Math.max(rangeHorizontalCut1, rangeHorizontalCut2));
                            }
                        }

                        // Clamp to samples
                        int minIndex = Math.clamp(samples.indexOfRange(startRange) + 1, 0, samples.getSampleCount());
                        int maxIndex = Math.clamp(samples.indexOfRange(endRange), 0, samples.getSampleCount());

                        // Drop if empty
                        if (minIndex >= maxIndex) {
                            dataset.removeBeam(samples);
                        } else {
                            // Remove samples outside cuts
                            if (minIndex > 0 || maxIndex < samples.getSampleCount()) {
                                samples.trim(minIndex, maxIndex);
                            }
                        }
                    } else {
                        dataset.removeBeam(samples);
                    }
                } else {
                    dataset.removeBeam(samples);
                }
            }
        }
    }

    /**
     * SAMPLE_CENTER tests only the beam's own direction; SAMPLE_EXTENT tests the four precomputed
     * edges; index is the 1-based beam number.
     */
    private Vector3[] getCutPlanes(CutPosition cutPosition, int index) {
        return switch (cutPosition) {
            case SAMPLE_CENTER -> new Vector3[]{promusData.getBeamDirection(index)};
            case SAMPLE_EXTENT -> new Vector3[]{
                    planesMaxMax[index],
                    planesMaxMin[index],
                    planesMinMax[index],
                    planesMinMin[index],
            };
        };
    }

}
