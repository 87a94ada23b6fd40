/*
 * Projects detections and echo amplitudes from a fan of beams onto the FanFilter's grid in a
 * horizontal plane. fillCells first records each detection's position as a sample. It then
 * downsamples each echo so that one step spans about half a grid column. Each value goes either to
 * the single cell under the beam axis (fillBeam) or to every cell of a sector's bounding box
 * (fillSector), chosen by useFootPrint. Depth limits and the single-fan choice are read from the
 * shared filter on every call, and the grid's aggregation mode decides how overlapping values
 * combine.
 */
package no.torteno.promus.gridding;

import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.data.sonar.SonarData;
import no.torteno.korona.data.sonar.beams.echo.Echo;
import no.torteno.promus.processing.input.echo.Detection;
import no.torteno.promus.processing.input.echo.EchoSegment;
import no.torteno.promus.processing.input.echo.SegmentedEcho;
import no.torteno.tools.math.CoordinateConversion;
import no.torteno.tools.math.geometry.Point3;

/**
 * Fill cells according to horizontal sections of the beam pattern
 */
class FanCellFiller extends GridFillerBase {


    /**
     * Same object as the one passed to the base constructor, kept with its concrete type so the
     * fan settings and grid can be read.
     */
    private final FanFilter filter;

    FanCellFiller(FanFilter filter, ComputationContext computation, SonarData data) {
        super(filter, computation, data);
        this.filter = filter;
    }

    @Override
    protected void fillCells(
            List<Echo> echoes,
            List<Detection> points) {

        // Deal with a list of points first
        for (Detection p : points) {
            final int beamIndex = p.getBeamIndex();

            // When single-fan mode is on, detections from any fan other than fanNumber are dropped
            // before any geometry is computed.
            if (filter.useSingleFan.getValue() && fanIndex(beamIndex) != filter.fanNumber.getValue()) {
                continue;
            }

            final float y = p.getRange();
            // Range, negated phi and theta go to the conversion in the same order fillBeam uses,
            // so detections and echo values land in the same grid frame.
            final Point3 xy = CoordinateConversion.sphericalToCartesian(y, -beam.getPhi(beamIndex),
                    beam.getTheta(beamIndex));

            if (y < filter.minDepth.getValue() || y > filter.maxDepth.getValue()) {
                // A point outside the depth range is skipped
                continue;
            }
            // Only the position is recorded, as a sampled column in its row; no amplitude is
            // stored for detections.
            filter.grid.addSample(xy.getX(), xy.getY());
        }

        // Reused across echoes and segments; each assignment holds the downsampled amplitudes of
        // the current trace.
        float[] aggregate; // Aggregated values
        for (Echo echo : echoes) {
            // Null entries in the echo list are tolerated and skipped.
            if (echo == null) {
                continue;
            }
            final int beamIndex = echo.getBeamIndex();

            if (filter.useSingleFan.getValue() && fanIndex(beamIndex) != filter.fanNumber.getValue()) {
                continue;
            }

            final float startOffset = echo.getStartOffset();

            final double phi = -beam.getPhi(beamIndex);
            final double theta = beam.getTheta(beamIndex);
            final float deltaY = echo.getSampleSpacing();
            final float gridColumnSize = filter.grid.getCellWidth();

            // Downsample so that a step spans about half a grid column
            int step = (int) (gridColumnSize / (2 * deltaY));
            // A sample spacing wider than half a cell gives a step of 0, so it is raised to 1 to
            // keep every sample. Example: cell width 1.0 and spacing 0.1 give step 5, so
            // downsampled values stand 0.5 apart in range.
            if (step < 1) {
                step = 1;
            }

            // Converted once per echo, because fillSector works in radians.
            final float angle = (float) Math.toRadians(
                    filter.openingAngle.getValue());

            // Segmented echoes hold only stretches of the trace, and each segment starts seOffset
            // samples after the echo start, so its range is shifted by deltaY * seOffset.
            if (echo instanceof SegmentedEcho) {
                SegmentedEcho smallEcho = (SegmentedEcho) echo;
                for (EchoSegment subEcho : smallEcho.getSegments()) {
                    final int seOffset = subEcho.getOffset();
                    final float[] amplitudes = subEcho.getAmplitudes();
                    final float yOffset = deltaY * seOffset;
                    aggregate = GridFilterBase.downsample(amplitudes, step);
                    final float stepY = deltaY * step;
                    for (int i = 0; i < aggregate.length; i++) {
                        // Range of the i-th downsampled value. Example: startOffset 2, spacing
                        // 0.1, seOffset 30 and step 5 give 2 + 3 + 0.5 * i.
                        final float x = startOffset + yOffset + stepY * i;
                        // Without footprint the value goes to one cell; with it, the radial extent
                        // of the sector is the step length stepY.
                        if (!filter.useFootPrint.getValue()) {
                            fillBeam(x, (float) phi, (float) theta, filter.grid, aggregate[i]);
                        } else {
                            fillSector(x, stepY, (float) phi, (float) theta, angle, filter.grid, aggregate[i]);
                        }
                    }
                }

                // Segmented echoes are finished here; the code below handles an echo given as one
                // full amplitude trace.
                continue;
            }

            final float[] amplitudes = echo.getSampleData().getAmplitudes();

            aggregate = GridFilterBase.downsample(amplitudes, step);
            final float stepY = deltaY * step;
            for (int i = 0; i < aggregate.length; i++) {
                // No segment offset applies here, because the trace starts at startOffset.
                final float x = startOffset + stepY * i;
                if (!filter.useFootPrint.getValue()) {
                    fillBeam(x, (float) phi, (float) theta, filter.grid, aggregate[i]);
                } else {
                    fillSector(x, stepY, (float) phi, (float) theta, angle, filter.grid, aggregate[i]);
                }

            }
        }
    }

    /**
     * Called with range, negated phi and theta despite the parameter names. The point is converted
     * to Cartesian form, and -z, taken as depth, must lie between minDepth and maxDepth. The value
     * is then added at x, y, and addValue drops points that fall outside the grid.
     */
    private void fillBeam(float heading,
                          float beamPosition,
                          float beamDrift,
                          SampleGrid grid, float value) {

        final Point3 xy = CoordinateConversion.sphericalToCartesian(heading, beamPosition, beamDrift);

        if (-xy.getZ() < filter.minDepth.getValue()
                || -xy.getZ() > filter.maxDepth.getValue()) {
            return;
        }

        grid.addValue(xy.getX(), xy.getY(), value);
    }


    /**
     * Receives range, the step length, negated phi, theta and the opening angle in radians. It
     * builds a quad in the horizontal plane between radii sin(theta) * (range ± step / 2) and
     * azimuths phi ± half the opening angle, then fills the quad's bounding box.
     */
    private void fillSector(float heading, float gridColumnSize,
                            float beamPosition,
                            float beamDrift,
                            float openingAngle, SampleGrid grid, float value) {
        final double cosTheta = Math.cos(beamDrift);
        final double sinTheta = Math.sin(beamDrift);

        // Depth of the beam centre at this range, checked against the limits before any corner is
        // built.
        final double y = -heading * cosTheta;

        if (y < filter.minDepth.getValue()
                || y > filter.maxDepth.getValue()) {
            return;
        }

        // Horizontal radii of the two radial edges. Example: range 10, step 0.5 and theta 90
        // degrees give 9.75 and 10.25.
        final float nearDepth = (float) (sinTheta * (heading - gridColumnSize / 2));
        final float farDepth = (float) (sinTheta * (heading + gridColumnSize / 2));

        // One side edge at phi plus half the opening; its two corners pair this direction with
        // both radii.
        final float cosA = (float) Math.cos(beamPosition + openingAngle / 2);
        final float sinA = (float) Math.sin(beamPosition + openingAngle / 2);

        final float nearSx = farDepth * cosA;
        final float nearSy = farDepth * sinA;

        final float farSx = nearDepth * cosA;
        final float farSy = nearDepth * sinA;

        // The other side edge, at phi minus half the opening.
        final float cosB = (float) Math.cos(beamPosition - openingAngle / 2);
        final float sinB = (float) Math.sin(beamPosition - openingAngle / 2);

        final float nearPx = farDepth * cosB;
        final float nearPy = farDepth * sinB;

        final float farPx = nearDepth * cosB;
        final float farPy = nearDepth * sinB;

        // determine a polygon (for path2d support)
        final Path2D.Float path = new Path2D.Float(Path2D.WIND_NON_ZERO, 5);
        path.moveTo(nearSx, nearSy);
        path.lineTo(farSx, farSy);
        path.lineTo(farPx, farPy);
        path.lineTo(nearPx, nearPy);
        path.closePath();


        // Only the bounds of the path are used: fillRange fills the whole rectangle, widened by
        // one cell on each side, so box cells outside the quad also receive the value.
        final Rectangle2D bounds2D = path.getBounds2D();
        // Fill poly with values directly in grid
        grid.fillRange(grid.columnIndex((float) bounds2D.getMinX()) - 1,
                grid.columnIndex((float) bounds2D.getMaxX()) + 1,
                grid.rowIndex((float) bounds2D.getMinY()) - 1,
                grid.rowIndex((float) bounds2D.getMaxY()) + 1,
                value);
    }
}
