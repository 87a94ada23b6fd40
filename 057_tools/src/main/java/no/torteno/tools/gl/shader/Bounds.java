/*
 * Holds a pair of intervals that OrthoView uses as x (min) and y (max) bounds. The second
 * constructor widens one of the two so the bounds match a view's aspect ratio, and keeps the other
 * unchanged.
 */
package no.torteno.tools.gl.shader;

import no.torteno.tools.range.FloatInterval;

public class Bounds {
    private final FloatInterval min;
    private final FloatInterval max;

    Bounds(FloatInterval min, FloatInterval max) {
        this.min = min;
        this.max = max;
    }

    Bounds(Bounds copy, float viewWidth, float viewHeight) {
        float xSize = copy.getMin().width();
        float ySize = copy.getMax().width();
        float screenAspect = viewWidth / viewHeight;
        float viewAspect = xSize / ySize;

        // Example: bounds [-1,1] by [-1,1] on an 800x400 view give screenAspect 2 and viewAspect
        // 1. That takes the else branch, which keeps y and makes x an interval of width 4 around
        // min's 0.5 point.
        if (viewAspect > screenAspect) {
            // View wider than screen: keep width, adjust height only
            min = copy.getMin();
            max = FloatInterval.ofCenterWidth(copy.getMax().denormalize(0.5f), xSize / screenAspect);
        }
        else {
            // View narrower than screen: keep height, adjust width only
            max = copy.getMax();
            min = FloatInterval.ofCenterWidth(copy.getMin().denormalize(0.5f), screenAspect * ySize);
        }
    }

    public FloatInterval getMin() {
        return min;
    }

    public FloatInterval getMax() {
        return max;
    }
}
