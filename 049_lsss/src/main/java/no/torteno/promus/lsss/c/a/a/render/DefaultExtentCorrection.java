package no.torteno.promus.lsss.c.a.a.render;

/**
 * Leaves the box's sides where they are.
 */
final class DefaultExtentCorrection implements ExtentCorrection {

    @Override
    public double adjustMinX(double x) {
        return x;
    }

    @Override
    public double adjustMaxX(double x) {
        return x;
    }

    @Override
    public double adjustMinY(double y) {
        return y;
    }

    @Override
    public double adjustMaxY(double y) {
        return y;
    }
}
