package no.torteno.promus.lsss.c.a.a.render;

/**
 * Widens the box's sides outwards to the grid's ticks, so the box covers whole grid cells. For
 * example, with ticks of 5 the sides 3 and 12 become 0 and 15.
 */
final class GridGeometry implements ExtentCorrection {

    private final double tickX;
    private final double tickY;

    GridGeometry(double tickX, double tickY) {
        this.tickX = tickX;
        this.tickY = tickY;
    }

    @Override
    public double adjustMinX(double x) {
        return Math.floor(x / tickX) * tickX;
    }

    @Override
    public double adjustMaxX(double x) {
        return Math.ceil(x / tickX) * tickX;
    }

    @Override
    public double adjustMinY(double y) {
        return Math.floor(y / tickY) * tickY;
    }

    @Override
    public double adjustMaxY(double y) {
        return Math.ceil(y / tickY) * tickY;
    }
}
