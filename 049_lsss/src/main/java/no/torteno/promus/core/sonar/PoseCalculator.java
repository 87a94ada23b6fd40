/*
 * Combines a ping's steering transform, taken from the motion context's ping data, with the fixed
 * mounting transform given at construction. computeTransform makes a fresh PingTransform on every
 * call and keeps no state between pings.
 */
package no.torteno.promus.core.sonar;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.korona.util.motion.MotionContext;
import no.torteno.tools.math.geometry.Transform;

/**
 * The sonar's pose at a ping: the transducer's placement on the vessel, turned as the vessel is at
 * the ping (its heading), about the ping's own position.
 */
public final class PoseCalculator {

    private final MotionContext motion;
    private final Transform mounting;

    public PoseCalculator(MotionContext motion, Transform mounting) {
        this.motion = motion;
        this.mounting = mounting;
    }

    public Transform computeTransform(Ping ping) {
        // The mounting is the right-hand factor, so the ping's steering transform is composed on
        // top of the transducer's placement; swapping the operands changes the result.
        return new PingTransform(motion.getPing()).getSteeringTransform(ping).multiply(mounting);
    }
}
