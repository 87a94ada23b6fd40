package no.torteno.promus.lsss.morphology;

/**
 * Returns every value unchanged, so the bounds keep the exact projected extent.
 */
class IdentityGrid extends GridMapping {
    @Override
    double lowerX(double x) {
        return x;
    }

    @Override
    double upperX(double x) {
        return x;
    }

    @Override
    double lowerY(double y) {
        return y;
    }

    @Override
    double upperY(double y) {
        return y;
    }
}
