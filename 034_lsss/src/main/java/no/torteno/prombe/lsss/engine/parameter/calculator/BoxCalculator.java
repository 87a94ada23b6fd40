/*
 * Fits an oriented bounding box to a school. Each masked beam of each ping contributes the world
 * positions of its first and last masked samples. finish fits the box to all collected points and
 * records the centre, extent, rotation and the geographic reference point.
 */
package no.torteno.prombe.lsss.engine.parameter.calculator;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.ping.PingMapping;
import no.torteno.tools.time.NtTime;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.util.geometry.OrientedBox;
import no.torteno.korona.util.mask.SampleMask;
import no.torteno.prombe.lsss.engine.core.BeamRay;
import no.torteno.prombe.lsss.engine.core.EngineGeometry;
import no.torteno.prombe.lsss.engine.core.EngineSession;
import no.torteno.prombe.lsss.engine.core.ViewTransform;
import no.torteno.prombe.lsss.engine.schools.BeamSet;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.parameter.ParameterResult;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.math.geometry.Vector3;

final class BoxCalculator implements Calculator {
    private final EngineGeometry sampler;
    private final List<Vector3> points = new ArrayList<>();

    BoxCalculator(EngineSession model, School school) {
        DataFileSet store = model.getCurrentFrame();
        // Geometry is anchored at the position of the ping closest in time to the school's ntDate,
        // and this one sampler is used for every ping.
        PingIndex date = store.getClosestPingIndex(
                PingMapping.ofTime(NtTime.toMillis(school.getNtDate())),
                PingMapping.TIME);
        sampler = new EngineGeometry(model, date.getGeographicalPosition());
    }

    @Override
    public void accumulate(
            SectorGrid sectorGrid,
            Ping pingData, BeamSet beams, double weight) {
        ViewTransform transform = sampler.createTransform(pingData);
        SampleMask[] beamArray = beams.getBeams();
        // Beam i of the mask corresponds to channel i + 1. Beams with no mask or no channel data
        // add no points.
        for (int i = 0; i < beamArray.length; i++) {
            SampleMask beamSet = beamArray[i];
            if (beamSet == null || beamSet.isEmpty()) {
                continue;
            }
            ChannelData beam = pingData.getChannel(i + 1);
            if (beam == null) {
                continue;
            }
            BeamRay ray = EngineGeometry.createBeam(
                    sectorGrid, beam);

            // The interval array holds start/end pairs, so index 0 is the first start and the last
            // index is the final end.
            int[] sampleRanges = beamSet.getIntervals().toArray();

            Vector3 l1 = ray.pointAtSample(sampleRanges[0]);
            Vector3 l2 = ray.pointAtSample(sampleRanges[sampleRanges.length - 1]);

            // Points are moved from beam-local coordinates into the sampler's world frame before
            // the box is fitted.
            Vector3 w1 = transform.transformLocalPoint(beam, l1);
            Vector3 w2 = transform.transformLocalPoint(beam, l2);

            points.add(w1);
            points.add(w2);
        }
    }

    @Override
    public void finish(ParameterResult result) {
        OrientedBox obb
                = OrientedBox.fromPoints(points);
        GeoPoint base = sampler.getProjection().getReferencePoint();

        // A null reference point falls back to NaN coordinates, the same as the ParameterValues
        // default.
        result.values.location = base != null
                ? base
                : new GeoPoint(Double.NaN, Double.NaN);
        result.values.center = obb.getCenter();
        result.values.extent = obb.getExtent();
        // OrientedBox gives the rotation in radians; it is converted to degrees, the unit BoxGroup
        // declares.
        result.values.rotation
                = (float) Math.toDegrees(obb.getRotation());
    }
}
