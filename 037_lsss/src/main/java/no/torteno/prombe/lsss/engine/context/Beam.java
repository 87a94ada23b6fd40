/*
 * Places samples of one beam in a plane: the sample index becomes a range through the beam data,
 * and the range is split by the beam angle into x and y, with z always zero. Example: angle 30
 * degrees and range 10 give (8.66, 5.0, 0).
 */
package no.torteno.prombe.lsss.engine.context;

import no.torteno.korona.data.ping.beam.sonar.BeamData;
import no.torteno.prombe.model.sonar.SonarParameters;
import no.torteno.tools.math.linear.Vec3;

/**
 * Points along a beam at given ranges.
 */
public class Beam {
    
    private final BeamData transducer;
    private final float cosine;
    private final float sine;
    
    Beam(SonarParameters parameters, BeamData transducer) {
        this.transducer = transducer;
        double angle = Math.toRadians(parameters.beamAngle(transducer.getBeamIndex()));
        sine = (float) Math.sin(angle);
        cosine = (float) Math.cos(angle);
    }
    
    public Vec3 pointAtSample(int index) {
        return pointAtRange(transducer.rangeAt(index));
    }
    
    public Vec3 pointAtRange(float range) {
        return new Vec3(range * cosine, range * sine, 0.0f);
    }
}
