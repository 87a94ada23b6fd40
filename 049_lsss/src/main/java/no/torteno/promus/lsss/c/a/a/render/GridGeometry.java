package no.torteno.promus.lsss.morphology;

class SteppedGrid extends GridMapping {

    private final double stepX;
    private final double stepY;

    SteppedGrid(double x, double y) {
        stepX = x;
        stepY = y;
    }

    @Override
    double lowerX(double x) {
        // With step 10, x = 17 gives a lower value of 10 and an upper value of 20. upperX always
        // adds one step, so x = 20 gives 30.
        return (int) (x / stepX) * stepX;
    }

    @Override
    double upperX(double x) {
        return ((int) (x / stepX) + 1) * stepX;
    }

    @Override
    double lowerY(double y) {
        return (int) (y / stepY) * stepY;
    }

    @Override
    double upperY(double y) {
        return ((int) (y / stepY) + 1) * stepY;
    }
}
