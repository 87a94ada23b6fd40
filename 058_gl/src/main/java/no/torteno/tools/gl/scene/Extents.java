/*
 * Pairs an x and a y interval. The second constructor widens one axis to match a viewport's aspect
 * ratio and keeps its centre.
 */
package no.torteno.tools.gl.scene;

import no.torteno.tools.range.FloatInterval;

/**
 * Holder for x and y axis value range
 *
 */
public class Extents {

    public final FloatInterval xRange;
    public final FloatInterval yRange;

    Extents(FloatInterval xRange, FloatInterval yRange) {
        this.xRange = xRange;
        this.yRange = yRange;
    }

    Extents(Extents extents, float width, float height) {
        float xSize = extents.xRange.width();
        float ySize = extents.yRange.width();
        float ratio = width / height;
        // Example: x and y both span -1 to 1 in a 200 by 100 viewport, so the ratio is 2. Since 1
        // is not above 2, y is kept and x becomes width 4, spanning -2 to 2.
        if (xSize / ySize > ratio) {
            this.xRange = extents.xRange;
            this.yRange = FloatInterval.ofCenterWidth(extents.yRange.denormalize(0.5f), xSize / ratio);
        } else {
            this.yRange = extents.yRange;
            this.xRange = FloatInterval.ofCenterWidth(extents.xRange.denormalize(0.5f), ratio * ySize);
        }
    }
}
