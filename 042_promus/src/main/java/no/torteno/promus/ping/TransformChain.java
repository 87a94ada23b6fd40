/*
 * Pairs a ping source transform with a sensor transform and composes them for each ping: the
 * source transform multiplied by the sensor's flipped world transform.
 */
package no.torteno.promus.ping;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.tools.math.geometry.Transform;

/**
 * Combines a source transform with a sensor transform.
 */
public class TransformChain {

    private final PingTransform source;
    private final SensorTransform sensor;

    public TransformChain(PingTransform source, SensorTransform sensor) {
        this.source = source;
        this.sensor = sensor;
    }

    public PingTransform getSource() {
        return source;
    }

    public SensorTransform getSensor() {
        return sensor;
    }

    public Transform computeSourceTransform(Ping ping) {
        return source.getTransform(ping).multiply(sensor.getWorldTransform(ping));
    }

    public Transform computeWorldTransform(Ping ping) {
        Transform transform = computeSourceTransform(ping);
        // The source's base transform is removed first and the sensor's flip second, each by
        // multiplying its inverse in on the left, which leaves the chain relative to the base.
        Transform relative = getSource().getBaseTransform(ping).invert()
                .multiply(transform);
        return getSensor().getFlipTransform().invert().multiply(relative);
    }

}
