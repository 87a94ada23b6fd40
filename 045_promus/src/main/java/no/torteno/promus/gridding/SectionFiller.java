/*
 * Projects detections and echo amplitudes onto a vertical section grid. Only values whose distance
 * h = range * cos(alpha) * sin(theta) lies between the SectionFilter start and stop distances are
 * kept. Each kept value is placed at x = -range * cos(theta), y = range * sin(theta) * sin(alpha),
 * where alpha is the negated beam phi. Detections are recorded as samples first. Each echo sample
 * then goes either to one cell (fillBeam) or to a footprint rectangle (fillSector), chosen by
 * useFootPrint, and overlaps combine by the grid's aggregation mode.
 */
package no.torteno.promus.gridding;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.data.sonar.SonarData;
import no.torteno.korona.data.sonar.beams.echo.Echo;
import no.torteno.promus.processing.input.echo.Detection;
import no.torteno.promus.processing.input.echo.EchoSegment;
import no.torteno.promus.processing.input.echo.SegmentedEcho;

/**
 * Fill cells according to vertical sections of the main beam pattern
 */

class SectionFiller extends GridFillerBase {

    /**
     * Same object as the one passed to the base constructor, kept with its concrete type to reach
     * the section settings and grid.
     */
    private final SectionFilter filter;

    SectionFiller(
            SectionFilter filter,
            ComputationContext computation,
            SonarData data) {
        super(filter, computation, data);
        this.filter = filter;
    }

    @Override
    protected void fillCells(List<Echo> echoes, List<Detection> points) {

        final float opening = (float) Math.toRadians(filter.openingAngle.getValue());
        // Holds the sine of half the opening angle; fillSector multiplies it by range to get the
        // footprint half width. Example: 3 degrees gives about 0.0262, so a half width of about
        // 2.6 at range 100.
        final double tanHalfDelta = Math.sin(opening * 0.5f);

        // Deal with a list of points first
        for (Detection p : points) {
            final int beamIndex = p.getBeamIndex();
            final double alpha = -beam.getPhi(beamIndex);
            final double theta = beam.getTheta(beamIndex);
            final float cosTheta = (float) Math.cos(theta);
            final float sinTheta = (float) Math.sin(theta);
            final double cosAlpha = Math.cos(alpha);
            final float range = p.getRange();

            // Distance used for the section test; only detections with h between startDistance and
            // stopDistance are kept.
            final double h = range * (cosAlpha * sinTheta);

            if (h < filter.startDistance.getValue() || h > filter.stopDistance.getValue()) {
                continue;
            }

            // Same mapping that fillBeam uses for echo values, so detections and amplitudes share
            // one frame.
            final float x = -range * cosTheta;
            final float y = (float) (range * sinTheta * Math.sin(alpha));

            // Only the position is recorded; detections carry no amplitude into the cells.
            filter.grid.addSample(x, y);
        }


        // setup sample grid for each beam and sample
        for (Echo echo : echoes) {
            if (echo == null) {
                continue;
            }
            final int beamIndex = echo.getBeamIndex();
            final float startOffset = echo.getStartOffset();

            final double alpha = -beam.getPhi(beamIndex);
            final double theta = beam.getTheta(beamIndex);
            final float cosTheta = (float) Math.cos(theta);
            final float sinTheta = (float) Math.sin(theta);
            final float deltaY = echo.getSampleSpacing();

            // Every sample is used
            final int step = 1;

            // Segmented echoes are placed segment by segment, each shifted by its offset times the
            // sample spacing; the plain path below handles a full trace.
            if (echo instanceof SegmentedEcho) {
                SegmentedEcho smallEcho = (SegmentedEcho) echo;
                for (EchoSegment subEcho : smallEcho.getSegments()) {

                    final int seOffset = subEcho.getOffset();
                    final float[] amplitudes = subEcho.getAmplitudes();

                    final float yOffset = deltaY * seOffset;
                    final float[] aggregate = GridFilterBase.downsample(amplitudes, step);

                    // Sampling grid for this beam, ready to put in cells
                    final float stepY = deltaY * step;


                    for (int i = 0; i < aggregate.length; i++) {
                        // Range of sample i. Example: startOffset 5, spacing 0.2 and seOffset 10
                        // give 7 + 0.2 * i.
                        final float x = startOffset + yOffset + stepY * i;
                        // With footprint off, each value goes to the one cell under the beam axis;
                        // with it on, a rectangle around that point is filled.
                        if (!filter.useFootPrint.getValue()) {
                            fillBeam(x, (float) alpha, cosTheta, sinTheta, filter.grid, aggregate[i]);
                        } else {
                            fillSector(x, (float) alpha, cosTheta, sinTheta,
                                    tanHalfDelta, filter.grid, aggregate[i]);
                        }
                    }
                }

                // Segmented echoes end here.
                continue;
            }

            final float[] amplitudes = echo.getSampleData().getAmplitudes();
            final float[] aggregate = GridFilterBase.downsample(amplitudes, step);

            // Sampling grid for this beam, ready to put in cells
            final float stepY = deltaY * step;
            for (int i = 0; i < aggregate.length; i++) {
                final float x = startOffset + stepY * i;
                if (!filter.useFootPrint.getValue()) {
                    fillBeam(x, (float) alpha, cosTheta, sinTheta, filter.grid, aggregate[i]);
                } else {
                    fillSector(x, (float) alpha, cosTheta, sinTheta, tanHalfDelta,
                            filter.grid, aggregate[i]);
                }
            }
        }
    }

    /**
     * Receives range, alpha and the cosine and sine of theta. Values outside the start-to-stop
     * distance are dropped, and the rest go to the cell under x, y.
     */
    private void fillBeam(float r,
                          float phi,
                          double cosTheta,
                          double sinTheta,
                          SampleGrid grid, float value) {

        final double h = r * (Math.cos(phi) * sinTheta);

        if (h < filter.startDistance.getValue() || h > filter.stopDistance.getValue()) {
            return;
        }

        final float x = (float) (-r * cosTheta);
        final float y = (float) (r * sinTheta * Math.sin(phi));

        grid.addValue(x, y, value);
    }


    /**
     * Applies the same section test and centre as fillBeam. It then fills a rectangle around the
     * centre whose half extents are the footprint half width divided by sin(theta) along x and by
     * cos(phi) along y.
     */
    private void fillSector(float r, float phi,
                            double cosTheta,
                            double sinTheta,
                            double tanHalfDelta,
                            SampleGrid grid, float value) {

        final double cosPhi = Math.cos(phi);
        final double h = r * (cosPhi * sinTheta);
        if (h < filter.startDistance.getValue() || h > filter.stopDistance.getValue()) {
            return;
        }

        final float x = (float) (-r * cosTheta);
        final float y = (float) (r * sinTheta * Math.sin(phi));
        final float footPrintHalfWidth = (float) (r * tanHalfDelta);

        // NB the footprint is always an "approximate" quad

        final float ddx = (float) (footPrintHalfWidth / sinTheta);
        // If sinTheta or cosPhi is negative, the start index can exceed its end, and fillRange
        // then fills nothing.
        final float ddy = (float) (footPrintHalfWidth / cosPhi);

        grid.fillRange(filter.grid.columnIndex(x - ddx),
                filter.grid.columnIndex(x + ddx),
                filter.grid.rowIndex(y - ddy),
                filter.grid.rowIndex(y + ddy),
                value);
    }
}
