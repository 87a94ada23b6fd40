/*
 * Finds an oriented bounding box around a school's masked samples. The constructor builds a
 * Transform anchored at the position of the ping that the data section resolves for the school's
 * ntDate. For each ping, every beam with a non-empty mask and beam data adds two points, its first
 * and last masked samples, depth-projected by that ping's projector. finish fits a BoundingBox to
 * all collected points and stores the projection center, the box vectors and the rotation,
 * converted from radians to degrees.
 */
package no.torteno.prombe.lsss.engine.report.section;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.common.geometry.BoundingBox;
import no.torteno.korona.common.ranges.RangeSet;
import no.torteno.korona.data.model.PingData;
import no.torteno.korona.data.model.PingKey;
import no.torteno.korona.data.model.Time;
import no.torteno.korona.data.model.beam.samples.BeamData;
import no.torteno.korona.data.section.DataSection;
import no.torteno.prombe.lsss.engine.context.Beam;
import no.torteno.prombe.lsss.engine.context.EngineState;
import no.torteno.prombe.lsss.engine.context.Projector;
import no.torteno.prombe.lsss.engine.context.Transform;
import no.torteno.prombe.lsss.engine.schools.PingBeams;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.report.model.ParameterMap;
import no.torteno.prombe.sonar.model.SonarInfo;
import no.torteno.tools.geo.GeoPosition;
import no.torteno.tools.math.vector.Vector3f;

class BoxAccumulator
implements Accumulator {
    private final Transform projection;
    /**
     * Projected end points of each masked beam across all pings.
     */
    private final List<Vector3f> points = new ArrayList<Vector3f>();

    BoxAccumulator(EngineState context, DataSection dataSection, School school) {
        PingKey date = dataSection.getPingKey(Time.fromNtDate(school.getNtDate()), Time.DEFAULT);
        this.projection = new Transform(context, date.getPosition());
    }

    @Override
    public void accumulate(SonarInfo ping, PingData header, PingBeams mask, double weight) {
        // A new projector is made per ping because projection depends on that ping's header.
        Projector projector = this.projection.createProjector(header);
        RangeSet[] beams = mask.getBeams();
        for (int beamIndex = 0; beamIndex < beams.length; ++beamIndex) {
            BeamData selection;
            RangeSet segments = beams[beamIndex];
            // Mask beams are 0-based while header beams are numbered from 1, so mask beam 0 reads
            // header beam 1; beams with no segments or no data add no points.
            if (segments == null || segments.isEmpty() || (selection = header.getBeam(beamIndex + 1)) == null) continue;
            Beam beam = Transform.newBeam(ping, selection);
            // First and last sample of the masked intervals in this beam
            int[] indices = segments.getIntervals().toArray();
            Vector3f p1 = beam.pointAtSample(indices[0]);
            Vector3f p2 = beam.pointAtSample(indices[indices.length - 1]);
            Vector3f q1 = projector.projectDepth(selection, p1);
            Vector3f q2 = projector.projectDepth(selection, p2);
            this.points.add(q1);
            this.points.add(q2);
        }
    }

    @Override
    public void finish(ParameterMap values) {
        BoundingBox bb = BoundingBox.of(this.points);
        GeoPosition center = this.projection.getProvider().getCenter();
        // A missing center falls back to the same NaN pair that ParamValues starts with, so
        // readers see it as unset.
        values.boxValues.center = center != null ? center : new GeoPosition(Double.NaN, Double.NaN);
        values.boxValues.min = bb.getCenter();
        values.boxValues.max = bb.getExtent();
        values.boxValues.rotation = (float)Math.toDegrees(bb.getRotation());
    }
}
