/*
 * Snaps extents outward to multiples of a step per axis: minimums go down to a step, maximums up
 * to the next step. Both steps are fixed at construction.
 */
package no.torteno.promus.lsss.c.a.a.render;

final class GridGeometry extends ExtentCorrection {

    private final double stepX;
    private final double stepY;

    GridGeometry(double x, double y) {
        stepX = x;
        stepY = y;
    }

    @Override
    double adjustMinX(double x) {
        // With step 10, x = 17 gives a minimum of 10 and a maximum of 20. adjustMaxX always
        // adds one step, so x = 20 gives 30.
        return Math.floor(x / stepX) * stepX;
    }

    @Override
    double adjustMaxX(double x) {
        // The int cast truncates toward zero, so with step 10, x = -17 gives (-1 + 1) * 10 = 0,
        // while adjustMinX gives -20.
        return ((int) (x / stepX) + 1) * stepX;
    }

    @Override
    double adjustMinY(double y) {
        return Math.floor(y / stepY) * stepY;
    }

    @Override
    double adjustMaxY(double y) {
        return ((int) (y / stepY) + 1) * stepY;
    }
}
