package no.torteno.tools.gl.scene;

import no.torteno.tools.range.Range;

/**
 * Holder for x and y axis value range
 *
 */
public class Extents {

    public final Range xRange;
    public final Range yRange;

    Extents(Range xRange, Range yRange) {
        this.xRange = xRange;
        this.yRange = yRange;
    }

    /**
     * Grows one axis around its centre so the ranges match width / height. E.g. 2 x 2 ranges in a
     * 200 x 100 view: ratio 2, 2/2 ≤ 2, so x becomes length 4.
     */
    Extents(Extents extents, float width, float height) {
        float xSize = extents.xRange.length();
        float ySize = extents.yRange.length();
        float ratio = width / height;
        if (xSize / ySize > ratio) {
            this.xRange = extents.xRange;
            this.yRange = Range.centered(extents.yRange.valueAt(0.5f), xSize / ratio);
        } else {
            this.yRange = extents.yRange;
            this.xRange = Range.centered(extents.xRange.valueAt(0.5f), ratio * ySize);
        }
    }
}
