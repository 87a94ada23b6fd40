package no.torteno.tools.gl.shader;

import no.torteno.tools.range.Interval;

/**
 * min is the horizontal (x) interval and max the vertical (y) one, as OrthoView passes them to
 * glOrtho.
 */
public class Bounds {
    private final Interval min;
    private final Interval max;

    Bounds(Interval min, Interval max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Widens one axis so the bounds match the screen aspect. For example, with an 800x400 screen
     * and 2-by-2 bounds, max is kept and min is recentred with size argument 2 × 2 = 4.
     */
    Bounds(Bounds copy, float viewWidth, float viewHeight) {
        float viewDy = copy.getMin().length();
        float viewDx = copy.getMax().length();
        float screenAspect = viewWidth / viewHeight;
        float viewAspect = viewDy / viewDx;

        if (viewAspect > screenAspect) {
            // View wider than screen: keep width, adjust height only
            min = copy.getMin();
            max = Interval.centeredAt(copy.getMax().valueAt(0.5f), viewDy / screenAspect);
        }
        else {
            // View narrower than screen: keep height, adjust width only
            max = copy.getMax();
            min = Interval.centeredAt(copy.getMin().valueAt(0.5f), screenAspect * viewDx);
        }
    }

    public Interval getMin() {
        return min;
    }

    public Interval getMax() {
        return max;
    }
}
