package no.torteno.promus.ping;

import no.torteno.korona.data.model.Ping;
import no.torteno.korona.data.util.transform.PlatformTransform;
import no.torteno.tools.math.geometry.Transform;

/**
 * Combines a source transform with a sensor transform.
 */
public class TransformChain {

    private final PlatformTransform source;
    private final SensorTransform sensor;

    public TransformChain(PlatformTransform source, SensorTransform sensor) {
        this.source = source;
        this.sensor = sensor;
    }

    public PlatformTransform getSource() {
        return source;
    }

    public SensorTransform getSensor() {
        return sensor;
    }

    public Transform computeSourceTransform(Ping ping) {
        // The platform transform is applied on the left of the sensor world transform.
        return source.getTransform(ping).multiply(sensor.getWorldTransform(ping));
    }

    public Transform computeWorldTransform(Ping ping) {
        Transform transform = computeSourceTransform(ping);
        // Result = flip⁻¹ · base⁻¹ · platform · flip · sensor, which gives the sensor pose
        // relative to the platform base without the outer flip.
        Transform relative = getSource().getBaseTransform(ping).inverse()
                .multiply(transform);
        return getSensor().getFlipTransform().inverse().multiply(relative);
    }

}
