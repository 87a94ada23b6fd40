/*
 * Holds one cursor marker: the horizontal offset, the detected bottom depth as topDepth, and the
 * cursor depth (possibly NaN) as bottomDepth.
 */
package no.torteno.prombe.lsss.ping2;

import no.torteno.tools.math.vector.Vec2;

class MousePositionData {

    final Vec2 point;
    final float topDepth;
    final float bottomDepth;

    MousePositionData(Vec2 point, float topDepth, float bottomDepth) {
        this.point = point;
        this.topDepth = topDepth;
        this.bottomDepth = bottomDepth;
    }

}
