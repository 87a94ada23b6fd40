/*
 * Ping transform whose rotation for every ping is about the vertical z axis by 180 minus the
 * owner's reference value, read when rotationFor is called; a reference of 30 gives 150. Used for
 * pose orientation.
 */
package no.torteno.promus.cluster;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Vector3;

class ClusterRotationA extends PingTransform {
    final ClusterDetection owner;

    ClusterRotationA(ClusterDetection owner, Ping frame) {
        super(frame);
        this.owner = owner;
    }

    @Override
    protected Rotation rotationFor(Ping ping) {
        return Rotation.fromAxisAngle(180 - owner.getReferenceValue(),
            new Vector3(0, 0, 1));
    }

}
