/*
 * Performs no rounding or widening, unlike GridGeometry's snapping to steps; for example
 * adjustMaxX(17) returns 17.
 */
package no.torteno.promus.lsss.c.a.a.render;

/**
 * Returns every value unchanged, so the bounds keep the exact projected extent.
 */
final class DefaultExtentCorrection extends ExtentCorrection {
    @Override
    double adjustMinX(double x) {
        return x;
    }

    @Override
    double adjustMaxX(double x) {
        return x;
    }

    @Override
    double adjustMinY(double y) {
        return y;
    }

    @Override
    double adjustMaxY(double y) {
        return y;
    }
}
