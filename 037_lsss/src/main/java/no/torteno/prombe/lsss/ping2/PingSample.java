/*
 * Holds one ping slice's placement transform, range geometry and beam angle array. Each is stored
 * and returned as given, and the array is not copied.
 */
package no.torteno.prombe.lsss.ping2;

import no.torteno.prombe.lsss.ping.PingGeometry;
import no.torteno.tools.math.geometry.Matrix4;

class PingSample {

    private final Matrix4 transform;
    private final PingGeometry slice;
    private final double[] angles;

    PingSample(Matrix4 transform, PingGeometry slice, double[] angles) {
        this.transform = transform;
        this.slice = slice;
        this.angles = angles;
    }

    PingGeometry getSlice() {
        return slice;
    }

    Matrix4 getTransform() {
        return transform;
    }

    double[] getAngles() {
        return angles;
    }

}
