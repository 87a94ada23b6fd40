/*
 * Projects points for one ping with the affine transform the projection gives for that ping,
 * fetched once at construction. projectDepth first maps the point into the beam's depth frame
 * through Transform.toDepthFrame, which zeroes x, negates y and subtracts the beam depth offset
 * from z.
 */
package no.torteno.prombe.lsss.engine.context;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.beam.sonar.BeamData;
import no.torteno.korona.data.util.spatial.Projection;
import no.torteno.tools.math.linear.AffineTransform;
import no.torteno.tools.math.linear.Vec3;

/**
 * Projects points for one ping.
 */
public class Projector {
    
    private final AffineTransform transform;
    
    Projector(Projection provider, Ping ping) {
        transform = provider.transformFor(ping);
    }
    
    public Vec3 project(Vec3 point) {
        return transform.transformPoint(point);
    }
    
    public Vec3 projectDepth(BeamData beam, Vec3 point) {
        return project(Transform.toDepthFrame(beam, point));
    }
}
