/*
 * Holds one boundary coordinate and moves either the left or the right edge of a BeamGrid's
 * horizontal extent to it, changing the column width while keeping the column count.
 */
package no.torteno.promus.beam.grid;

import java.awt.geom.Point2D;

/**
 * Used when adjusting geometry with beam panel.
 */
final class BoundaryAdjuster {
    private float value;
    private final AdjusterMode mode;

    BoundaryAdjuster(float value, AdjusterMode mode) {
        this.value = value;
        this.mode = mode;
    }

    final float getValue() {
        return value;
    }

    private void setValue(final float value) {
        this.value = value;
    }

    /**
     * MIN computes the right edge before moving the origin so that the edge stays fixed. With
     * origin 10 and 50 columns of 2, maxX is 110; a value of 20 moves the origin to 20 and spreads
     * 90 over 50 columns, giving 1.8 each. Each setter rebuilds, so the grid is cleared twice.
     */
    private void adjustBoundary(final BeamGrid grid) {
        switch (mode) {
        case MIN_ADJUSTER -> {
            final float maxX = (float) grid.getOrigin().getX() + grid.getColumnCount()
                    * grid.getColumnWidth();
            grid.setOrigin(new Point2D.Float(value, (float) grid.getOrigin().getY()));
            grid.setColumnWidth(maxX - (float) grid.getOrigin().getX());
        }
        case MAX_ADJUSTER -> grid.setColumnWidth(value - (float) grid.getOrigin().getX());
        }
    }
}
