package no.torteno.promus.ping;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

/**
 * Transforms from sensor coordinates to scene coordinates.
 */
public class SensorTransform {

    private final Transform flipTransform;
    private final Transform sensorTransform;
    private final boolean mirrored = true;

    /**
     * Creates a SensorTransform
     *
     * @param position position of the sensor in world coordinates
     * @param angle    sensor rotation in world coordinates
     */
    public SensorTransform(Vector3 position, float angle) {
        // Both rotations are 180° about x. The sensor rotation is the z rotation by angle composed
        // with that flip.
        Rotation yFlip = Rotation.fromAxisAngle(180.0, new Vector3(1, 0, 0));
        this.flipTransform = new Transform(Vector3.ORIGIN, yFlip);
        Rotation vesselRotation = Rotation.fromAxisAngle(180.0, new Vector3(1, 0, 0));
        Rotation sensorAngle = Rotation.fromAxisAngle(
                angle, new Vector3(0, 0, 1)).multiply(vesselRotation);
        this.sensorTransform = new Transform(position, sensorAngle);
    }

    /**
     * Returns the flip of 180 degrees around the x-axis applied before the
     * sensor transform.
     *
     * @return the flip transform
     */
    public Transform getFlipTransform() {
        return flipTransform;
    }

    /**
     * Compute the actual transformation of the sensor.
     * <p>
     * First translates by z to the correct depth.
     * <p>
     * Then, rotates around y-axis to the correct angle.
     *
     * @param ping the ping which data is to be rendered
     * @return the transformed matrix
     */
    public Transform computeSensorTransform(@Nullable Ping ping) {
        // A null ping or a missing reference beam leaves depth and tilt at zero, which yields the
        // base sensor transform.
        float z = 0;
        float rot = 0;
        if (ping != null) {
            ChannelData reference = ping.getFirstChannelData();
            if (reference != null) {
                z = reference.getTransducerDepth();
                rot = reference.getTilt();
            }
        }
        // Depth is added to the sensor's z. The tilt about y is multiplied on the right, so it
        // acts in the sensor frame. Scale is kept.
        Vector3 v = sensorTransform.getTranslation().add(0, 0, z);
        Rotation r = Rotation.fromAxisAngle(rot, new Vector3(0, 1, 0));
        return new Transform(v, sensorTransform.getRotation().multiply(r),
                sensorTransform.getScale());
    }

    /**
     * The flip is multiplied on the left of the per-ping sensor transform.
     */
    public Transform getWorldTransform(Ping ping) {
        return flipTransform.multiply(computeSensorTransform(ping));
    }

}
