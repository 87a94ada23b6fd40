/*
 * Fills the owner's BeamGrid from one batch of pings and beam samples. Each ping within the depth
 * band is turned into Cartesian coordinates and recorded as a fan sample. Each sample's values are
 * then merged in groups sized from the grid's column width and placed by range along the beam.
 * Each value goes either into the single cell at its point or over the bounding box of its beam
 * footprint. Parameters are read from the owner for each item, so changes take effect mid-run.
 */
package no.torteno.promus.beam.grid;

import static java.lang.Math.toRadians;

import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import no.torteno.korona.computation.Layer;
import no.torteno.korona.data.blocked.beam.block.BlockedSample;
import no.torteno.korona.data.blocked.beam.block.SampleBlock;
import no.torteno.korona.data.echo.EchoData;
import no.torteno.korona.data.echo.beam.sample.BeamSample;
import no.torteno.promus.sector.PromusPing;
import no.torteno.tools.math.Geometry;
import no.torteno.tools.math.geom.Vector3;

final class FanGridFiller extends GridderTask {
    private final FanComputation owner;

    FanGridFiller(final FanComputation owner, final Layer layer, final EchoData data) {
        super(owner, layer, data);
        this.owner = owner;
    }

    @Override
    protected void computeCells(final List<BeamSample> samples, final List<PromusPing> pings) {
        for (final PromusPing p : pings) {
            final int beam = p.getBeamIndex();

            // blockCount comes from the base task; only its equality with fanNumber matters here.
            if (owner.useSingleFan.getValue() && blockCount(beam) != owner.fanNumber.getValue()) {
                continue;
            }

            // The band test uses the slant range, while fillPoint and fillSector test a depth
            // derived from the elevation.
            final float y = p.getRange();
            final Vector3 point = Geometry.toCartesian(y, -config.getAzimuth(
                    beam), config.getElevation(beam));

            // A ping outside the depth range is skipped
            if (y < owner.minDepth.getValue() || y > owner.maxDepth.getValue()) {
                continue;
            }

            // Only the horizontal x and y of the point are used; z is dropped.
            owner.grid.addFanSample(point.getX(), point.getY());
        }

        for (final BeamSample sample : samples) {
            if (sample == null) {
                continue;
            }

            final int beam = sample.getBeamIndex();

            if (owner.useSingleFan.getValue() && blockCount(beam) != owner.fanNumber.getValue()) {
                continue;
            }

            final float startDist
                    = sample.getStartDistance();
            final double azimuth = -config.getAzimuth(beam);
            final double elevation = config.getElevation(beam);
            final float sampleInterval = sample.getSampleInterval();

            // Number of samples merged into one value, at least one
            int size = (int) (owner.grid.getColumnWidth() / (2 * sampleInterval));

            if (size < 1) {
                size = 1;
            }

            // Only fillSector uses this angle.
            final float br = (float) toRadians(owner.openingAngle.getValue());

            if (sample instanceof BlockedSample mixed) {
                // The raw List cast allows the block list to be read as SampleBlock.
                final List<SampleBlock> blocks = (List<SampleBlock>) (List) mixed.getBlocks();

                for (final SampleBlock block : blocks) {
                    final int beginIndex = block.getBeginIndex();
                    final float[] values = block.getValues();
                    // d is the range offset of the block's first sample from the sample's start
                    // distance.
                    final float d = sampleInterval * beginIndex;

                    final float[] sect = GridderBase.resample(values, size);
                    // Spacing of the merged values: an interval of 0.1 with size 5 gives 0.5.
                    final float dd = sampleInterval * size;

                    for (int k = 0; k < sect.length; ++k) {
                        // Example: startDist 2, beginIndex 10 at interval 0.1 (d = 1) and dd 0.5
                        // put value k = 3 at 2 + 1 + 1.5 = 4.5.
                        final float rr = startDist + d + dd * k;

                        if (!owner.useFootprint.getValue()) {
                            fillPoint(rr, (float) azimuth, (float) elevation, owner.grid, sect[k]);
                        } else {
                            fillSector(rr, dd, (float) azimuth, (float) elevation, br, owner.grid, sect[k]);
                        }
                    }
                }
            } else {
                final float[] sect = GridderBase.resample(sample.getData().toFloatArray(), size);
                final float dd = sampleInterval * size;

                for (int k = 0; k < sect.length; ++k) {
                    final float r = startDist + k * dd;

                    if (!owner.useFootprint.getValue()) {
                        fillPoint(r, (float) azimuth, (float) elevation, owner.grid, sect[k]);
                    } else {
                        fillSector(r, dd, (float) azimuth, (float) elevation, br, owner.grid, sect[k]);
                    }
                }
            }
        }
    }

    /**
     * Depth is the negated z of the Cartesian point, and the band test includes both limits. A
     * value outside the grid is then dropped by addValue.
     */
    private void fillPoint(final float r, final float azimuth, final float elevation, final BeamGrid grid,
                           final float val) {
        final Vector3 point = Geometry.toCartesian(r, azimuth, elevation);
        final float pointDepth = -point.getZ();

        if (pointDepth < owner.minDepth.getValue() || pointDepth > owner.maxDepth.getValue()) {
            return;
        }

        grid.addValue(point.getX(), point.getY(), val);
    }

    /**
     * Builds the footprint of one range cell as a quadrilateral. The horizontal distances of its
     * near and far edges (r ∓ dR/2, times sin of the elevation) are projected along the two
     * azimuths at ± half the opening angle, giving x = cos·h and y = sin·h. Example: r 10, dR 1
     * and elevation 90° give horizontal distances 9.5 and 10.5.
     */
    private void fillSector(final float r, final float dR, final float azimuth, final float elevation, final float br,
                            final BeamGrid grid, final float val) {
        final double cosEl = Math.cos(elevation);
        final double sinEl = Math.sin(elevation);

        // The band test here uses -r·cos(elevation) on the centre range only. The footprint is not
        // clipped against the band.
        final double rDepth = -r * cosEl;

        if (rDepth < owner.minDepth.getValue() || rDepth > owner.maxDepth.getValue()) {
            return;
        }

        final float depthXInNear = (float) (sinEl * (/* Fill current section */ r - dR / 2));
        final float depthXInFar = (float) (sinEl * (/* Fill current section */ r + dR / 2));

        final float leftAzimuth = (float) Math.cos(azimuth + br / 2);
        final float leftAzimuthOutFar = leftAzimuth * depthXInFar;
        final float leftAzimuthOutNear = leftAzimuth * depthXInNear;

        final float leftAzimuth2 = (float) Math.sin(azimuth + br / 2);
        final float leftAzimuthOutFar2 = leftAzimuth2 * depthXInFar;
        final float leftAzimuthOutNear2 = leftAzimuth2 * depthXInNear;

        final float rightAzimuth = (float) Math.cos(azimuth - br / 2);
        final float rightAzimuthOutFar = rightAzimuth * depthXInFar;
        final float rightAzimuthOutNear = rightAzimuth * depthXInNear;

        final float rightAzimuth2 = (float) Math.sin(azimuth - br / 2);
        final float rightAzimuthOutFar2 = rightAzimuth2 * depthXInFar;
        final float rightAzimuthOutNear2 = rightAzimuth2 * depthXInNear;

        final Path2D.Float path = new Path2D.Float(Path2D.WIND_NON_ZERO, 5);

        path.moveTo(leftAzimuthOutFar, leftAzimuthOutFar2);
        path.lineTo(leftAzimuthOutNear, leftAzimuthOutNear2);
        path.lineTo(rightAzimuthOutNear, rightAzimuthOutNear2);
        path.lineTo(rightAzimuthOutFar, rightAzimuthOutFar2);
        path.closePath();
        // Only the bounding box is used, so cells in its corners outside the quadrilateral are
        // filled too.
        final Rectangle2D bounds = path.getBounds2D();

        // The index range is widened by one cell on each side; fillRange clips anything that falls
        // outside the grid.
        grid.fillRange(grid.columnIndex((float) bounds.getMinX()) - 1,
                grid.columnIndex((float) bounds.getMaxX()) + 1,
                grid.rowIndex((float) bounds.getMinY()) - 1,
                grid.rowIndex((float) bounds.getMaxY()) + 1, val);
    }
}
