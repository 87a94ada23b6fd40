/*
 * Turns the marked samples of a ping mask into geometry and volume. It produces surface outlines
 * for display, a summed volume estimate, and voxel meshes added to an accumulator, built either
 * per marked range or per sample with beam-width correction. The angular cell steps are fixed per
 * instance from the grid spec. Methods that look up the grid on the ping's data source return an
 * empty result, zero or nothing when it is missing. Beams are numbered from 1 to the transducer's
 * beam count, and masks are read as flat arrays of start/end pairs.
 */
package no.torteno.promus.lsss.aspects;

import java.util.List;

import no.torteno.korona.data.echo.PingData;
import no.torteno.korona.data.echo.beam.config.BeamConfiguration;
import no.torteno.korona.data.echo.beam.config.BeamInfo;
import no.torteno.korona.data.echo.beam.samples.BeamColumn;
import no.torteno.korona.data.echo.beam.samples.BeamData;
import no.torteno.korona.gui.volume.DistributionFilter;
import no.torteno.korona.gui.volume.mesh.VolumeMesher;
import no.torteno.korona.gui.volume.mesh.VoxelAccumulator;
import no.torteno.promus.lsss.school.PingDirection;
import no.torteno.promus.lsss.school.PingNavigator;
import no.torteno.promus.lsss.school.SampleVolumeCorrection;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.morphology.SurfaceModel;
import no.torteno.promus.model.Ping;
import no.torteno.promus.model.PingPositionCalculator;
import no.torteno.promus.sonar.grid.GridSpec;
import no.torteno.tools.graphics.shapes.SurfaceGrid;
import no.torteno.tools.logging.Logging;
import no.torteno.tools.math.geometry.Position;
import no.torteno.tools.math.geometry.Projection;
import no.torteno.tools.progress.ProgressListener;
import no.torteno.tools.range.Interval;

import org.jetbrains.annotations.Nullable;

public class VolumeCalculator {

    private final double azimuthStep;
    private final double elevationStep;
    private final double sinHalfStep;

    /**
     * Corner values for marked (LOW) and unmarked (HIGH) samples. MID lies halfway between them
     * and is passed to SurfaceGrid together with the eight corner values.
     */
    private static final float LOW_WIDTH = 2.0f;
    private static final float HIGH_WIDTH = 3.0f;
    private static final float MID_WIDTH = 2.5f;

    public VolumeCalculator(GridSpec settings) {
        // Angular size of one grid cell; for example, a span of 1.2 over 60 cells gives 0.02.
        // sinHalfStep caches the sine of half the elevation step for sampleWeight.
        azimuthStep = settings.getAzimuthSpan() / settings.getAzimuthCount();
        elevationStep = settings.getElevationSpan() / settings.getElevationCount();
        sinHalfStep = Math.sin(elevationStep / 2.0);
    }

    public double getAzimuthStep() {
        return azimuthStep;
    }

    public double getElevationStep() {
        return elevationStep;
    }

    /**
     * Builds the surfaces of the marked samples of a ping, going along each
     * grid cell in steps of <code>step</code> samples.
     *
     * @param ping The ping mask.
     * @param slot The ping data we're working on.
     * @param step The number of samples per step.
     * @param progress Stops the work early when cancelled.
     * @return The surfaces found so far.
     */
    public static SurfaceModel buildResult(Ping ping, PingData slot, int step, ProgressListener progress) {
        SurfaceModel result = new SurfaceModel();

        // Without a grid spec on the data source there is no cell layout, so an empty model is
        // returned.
        final GridSpec grid = slot.getDataSource().getExtension(GridSpec.class);
        if (grid == null) {
            return result;
        }

        final int ks = grid.getAzimuthCount();
        final int ls = grid.getElevationCount();
        // Each (k, l) is the first corner of a quad whose other corners come from nextAzimuth and
        // nextElevation. The loops stop one short of each count, so the last row and column appear
        // only as far corners.
        for (int k = 0; k < ks - 1; ++k) {
            for (int l = 0; l < ls - 1; ++l) {
                int grid00 = grid.getIndex(k, l);
                int grid10 = grid.nextAzimuth(grid00);
                int grid01 = grid.nextElevation(grid00);
                int grid11 = grid.nextElevation(grid10);

                BeamColumn egd00 = slot.getColumn(grid00);

                // A quad is skipped when none of its four beams has a mask, or when its first
                // corner has no column. Missing other corners are handled later by fillVertex.
                boolean needsProcessing = ping.hasBeam(grid00) || ping.hasBeam(grid10)
                        || ping.hasBeam(grid01) || ping.hasBeam(grid11);

                if (!needsProcessing || egd00 == null) {
                    continue;
                }

                BeamColumn egd10 = slot.getColumn(grid10);
                BeamColumn egd11 = slot.getColumn(grid11);
                BeamColumn egd01 = slot.getColumn(grid01);

                // The sample walk is bounded only by the first corner's sample count, so the upper
                // layer index + step stays below that count. For example, 100 samples with step 4
                // give alpha 96 and indices 0, 4, ..., 92, with an upper layer of 96 at most.
                final int alpha = egd00.getSampleCount() - step;

                for (int index = 0; index < alpha - 1; index += step) {
                    // Cancellation is polled at every step and returns the surfaces built so far,
                    // not an empty model.
                    if (progress.isCancelled()) {
                        return result;
                    }

                    // Each step yields one voxel spanning index to index + step across the four
                    // columns; voxels that produce no triangles add nothing.
                    SurfaceGrid outline = buildVoxel(ping, egd00, egd10, egd11, egd01, index, step, grid);
                    List surfaces = outline.getTriangles();
                    if (!surfaces.isEmpty()) {
                        result.addSurface(surfaces);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Fills eight corners: slots 0 to 3 are the four columns at index, and slots 4 to 7 are the
     * same columns at index + advance. The non-short-circuit & runs every fillVertex even after a
     * failure, but any missing column turns the whole voxel into an empty SurfaceGrid.
     */
    private static SurfaceGrid buildVoxel(Ping ping, @Nullable BeamColumn corner0,
            @Nullable BeamColumn corner1, @Nullable BeamColumn corner2, @Nullable BeamColumn corner3,
            int index, int advance, GridSpec grid) {
        Position[] points = new Position[8];
        float[] widths = new float[8];

        boolean isBuildable = fillVertex(ping, corner0, index, points, widths, 0, grid);
        isBuildable = isBuildable & fillVertex(ping, corner1, index, points, widths, 1, grid);
        isBuildable = isBuildable & fillVertex(ping, corner2, index, points, widths, 2, grid);
        isBuildable = isBuildable & fillVertex(ping, corner3, index, points, widths, 3, grid);
        isBuildable = isBuildable & fillVertex(ping, corner0, index + advance, points, widths, 4, grid);
        isBuildable = isBuildable & fillVertex(ping, corner1, index + advance, points, widths, 5, grid);
        isBuildable = isBuildable & fillVertex(ping, corner2, index + advance, points, widths, 6, grid);
        isBuildable = isBuildable & fillVertex(ping, corner3, index + advance, points, widths, 7, grid);

        return isBuildable ? new SurfaceGrid(MID_WIDTH, points, widths) : new SurfaceGrid();
    }

    /**
     * Writes the sample's located position and its value into slot location. The value is
     * LOW_WIDTH when the mask marks that beam and sample, and HIGH_WIDTH otherwise. A null column
     * returns false and leaves the slot unset.
     */
    private static boolean fillVertex(Ping ping, @Nullable BeamColumn node, int index, Position[] pos, float[] val, int location, GridSpec grid) {
        if (node == null) {
            return false;
        }

        pos[location] = grid.getSampleLocator().locate(node, index);
        val[location] = ping.isMarked(node.getBeamIndex(), index) ? LOW_WIDTH : HIGH_WIDTH;
        return true;
    }

    /**
     * Compute the approximate volume of the marked samples of a ping.
     *
     * @param ping the ping mask.
     * @param slot the ping data we're working on.
     */
    public double computeVolume(Ping ping, PingData slot) {
        double result = 0;

        final int ilCount = slot.getDataSource().getTransducer().getBeamCount();
        final GridSpec grid = slot.getDataSource().getExtension(GridSpec.class);
        if (grid == null) {
            return 0.0;
        }

        // Beams run from 1 to ilCount inclusive. Beams without a mask or without beam data are
        // skipped.
        for (int i = 1; i < ilCount + 1; ++i) {
            BeamData il = slot.getBeamData(i);
            if (!ping.hasBeam(i) || il == null) {
                continue;
            }

            final int firstSample = il.getFirstSampleIndex();
            int[] pairs = ping.getBeamMask(i).getRanges().toArray();
            // Ranges are flat start/end pairs with an exclusive end; for example, [10, 13, 20, 22]
            // covers samples 10 to 12 and 20 to 21.
            for (int j = 0; j < pairs.length;) {
                int gate0 = pairs[j++];
                int gate1 = pairs[j++];

                for (int k = gate0; k < gate1; ++k) {
                    // Mask indices are absolute, so the beam's first sample index is subtracted to
                    // get the offset into the beam's data. The elevation comes from the grid for
                    // the same beam number.
                    result += sampleWeight(il, k - firstSample, (float) grid.getElevation(i));
                }
            }
        }

        return result;
    }

    /**
     * Approximates the volume of a sample as the solid angle of the cell times
     * the spherical shell between the sample's near and far range.
     *
     * @param il the beam containing the sample.
     * @param offset the offset of the sample from start.
     * @param elevation the elevation angle of the beam (in radians).
     * @return an approximation of the sample's volume.
     */
    public double sampleWeight(BeamData il, int offset, float elevation) {
        // The area equals azimuthStep times the difference of cosines at elevation ± half a step,
        // since cos(e − s/2) − cos(e + s/2) = 2 sin e sin(s/2). That is the solid angle of the
        // cell when elevation is taken as a polar angle.
        double area = azimuthStep * 2.0 * (Math.sin(elevation) * sinHalfStep);
        float slantRange = il.getRange(offset);
        // Shell volume per unit solid angle is (outer³ − inner³)/3, with the shell at r ±
        // thickness/2; for example, r = 10 and thickness 2 give (1331 − 729)/3 ≈ 200.7.
        double slantVolume = Math.pow(slantRange + il.getSampleThickness() / 2.0f, 3)
                - Math.pow(slantRange - il.getSampleThickness() / 2.0f, 3);

        return area * (slantVolume / 3.0);
    }

    public void addSamples(VoxelAccumulator result, Ping ping, PingData slot, Projection projection) {
        // Half steps on each side widen a beam's centre angles to the full cell.
        double azimuthDelta = azimuthStep / 2.0;
        double elevationDelta = elevationStep / 2.0;

        final GridSpec grid = slot.getDataSource().getExtension(GridSpec.class);
        if (grid == null) {
            return;
        }

        final int ilCount = slot.getDataSource().getTransducer().getBeamCount();
        for (int i = 1; i <= ilCount; ++i) {
            BeamData il = slot.getBeamData(i);
            // Only beams that have both a mask and beam data contribute.
            if (!ping.hasBeam(i) || il == null) {
                continue;
            }

            double azimuth = grid.getAzimuth(i);
            double elevation = grid.getElevation(i);

            int[] pairs = ping.getBeamMask(i).getRanges().toArray();
            for (int j = 0; j < pairs.length;) {
                int start = pairs[j++];
                int end = pairs[j++];

                // Each marked range becomes one mesh, from thickness × start to thickness × end
                // along the beam, spanning the whole cell in angle. For example, thickness 0.5 and
                // range [10, 14) give 5.0 to 7.0.
                List surfaces = VolumeMesher.mesh(
                        projection,
                        Interval.of(il.getSampleThickness() * start, il.getSampleThickness() * end),
                        Interval.of(azimuth - azimuthDelta, azimuth + azimuthDelta),
                        Interval.of(elevation - elevationDelta, elevation + elevationDelta));

                if (!surfaces.isEmpty()) {
                    result.addAll(surfaces);
                }
            }
        }
    }

    public void addBeamSamples(VoxelAccumulator result, Ping ping, PingData slot,
            Projection projection, float widthCoeff, float heightCoeff) {

        double azimuthDelta = azimuthStep / 2.0;
        double elevationDelta = elevationStep / 2.0;

        // The beam list in this configuration is zero-based, so beam number i is read at i − 1
        // further down.
        BeamConfiguration ibl = slot.getBeamConfiguration();

        final GridSpec grid = slot.getDataSource().getExtension(GridSpec.class);
        if (grid == null) {
            return;
        }

        final int ilCount = slot.getDataSource().getTransducer().getBeamCount();
        // Shortened ranges go into a separate mask built from the slot, and the input ping is only
        // read.
        Ping maskClone = new Ping(slot);

        // copy the marked ranges into the clone, each shortened at its end by the ratio
        for (int i = 1; i <= ilCount; ++i) {
            BeamData il = slot.getBeamData(i);
            if (!ping.hasBeam(i) || il == null) {
                continue;
            }

            // ratio is the pulse length counted in samples. For example, a pulse length of 0.4
            // with a sample interval of 0.1 gives 4, so [10, 20) becomes [10, 16). A range shorter
            // than 4 samples is dropped, and a fractional ratio is truncated only when it is
            // subtracted.
            float ratio = il.getPulseLength() / il.getSampleInterval();

            DistributionFilter filter = ping.getBeamMask(i);
            DistributionFilter clone = maskClone.getOrCreateBeamMask(i);

            int[] pairs = filter.getRanges().toArray();
            for (int j = 0; j < pairs.length;) {
                int start = pairs[j++];
                int end = pairs[j++];

                if (end - start < ratio) {
                    continue;
                }

                int clonedStart = start;
                int clonedEnd = end - (int) ratio;

                for (int k = clonedStart; k < clonedEnd; ++k) {
                    clone.addRange(clonedStart, clonedEnd);
                }
            }
        }

        // The navigator is built on the original mask, while the loop below walks the shortened
        // clone.
        PingNavigator navigator = new PingNavigator(ping, grid);

        // add the samples of the clone with their extents corrected
        for (int i = 1; i <= ilCount; ++i) {
            BeamData il = slot.getBeamData(i);
            if (!maskClone.hasBeam(i) || il == null) {
                continue;
            }

            // beam widths measured in grid cells.
            BeamInfo ibi = (BeamInfo) ibl.getBeams().get(i - 1);
            // Configured widths are in degrees; they are converted to radians, scaled by the
            // coefficients and divided by the cell size. The vertical width is first divided by
            // √2. For example, a 3° horizontal width with coefficient 1 and a 0.02 cell gives
            // about 2.6 cells.
            float thetaRatio = ((float) Math.toRadians(ibi.getHorizontalWidth())) * widthCoeff / (float) (azimuthDelta * 2.0);
            float phiRatio = ((float) (Math.toRadians(ibi.getVerticalWidth())
                    / Math.sqrt(2.0))) * heightCoeff / (float) (elevationDelta * 2.0);

            // Widths of three or more cells are only logged, and processing continues.
            if (thetaRatio >= 3) {
                Logging.LOG.info("Horizontal beam width is more than 3 samples wide. "
                        + "(BeamWidthToSampleWidth = "
                        + thetaRatio + ") Expect problems with corrected volume calculation.");
            }

            if (phiRatio >= 3) {
                Logging.LOG.info("Vertical beam width is more than 3 samples wide. "
                        + "(BeamWidthToSampleWidth = "
                        + phiRatio + ") Expect problems with corrected volume calculation.");
            }

            double azimuth = grid.getAzimuth(i);
            double elevation = grid.getElevation(i);

            int[] pairs = maskClone.getBeamMask(i).getRanges().toArray();

            for (int j = 0; j < pairs.length;) {
                int start = pairs[j++];
                int end = pairs[j++];
                for (int k = start; k < end; ++k) {
                    SampleVolumeCorrection correction = new SampleVolumeCorrection();

                    // Each direction is probed up to the truncated value of half the ratio plus
                    // one; for example, 2.6 cells gives a limit of 2.
                    int leftStepCount = navigator.countSteps(
                            PingDirection.THETA_POS, i, k, (int) (thetaRatio * 0.5 + 1));

                    int rightStepCount = navigator.countSteps(
                            PingDirection.THETA_NEG, i, k, (int) (thetaRatio * 0.5 + 1));

                    // The THETA_POS count is passed first. The positive side uses the clamped
                    // fraction, and the negative side the plain fraction of the same two counts.
                    correction.setThetaPosCorrection(
                            SampleVolumeCorrection.clampedSampleFraction(
                                    leftStepCount, rightStepCount, thetaRatio));

                    correction.setThetaNegCorrection(
                            SampleVolumeCorrection.sampleFraction(
                                    leftStepCount, rightStepCount, thetaRatio));

                    int topStepCount = navigator.countSteps(
                            PingDirection.PHI_NEG, i, k, (int) (phiRatio * 0.5 + 1));

                    int bottomStepCount = navigator.countSteps(
                            PingDirection.PHI_POS, i, k, (int) (phiRatio * 0.5 + 1));

                    // The vertical pair mirrors this: the count from PHI_POS is passed first, with
                    // the clamped fraction on the positive side.
                    correction.setPhiPosCorrection(
                            SampleVolumeCorrection.clampedSampleFraction(
                                    bottomStepCount, topStepCount, phiRatio));

                    correction.setPhiNegCorrection(
                            SampleVolumeCorrection.sampleFraction(
                                    bottomStepCount, topStepCount, phiRatio));

                    // Corrections trim the cell from each side by a fraction of its full width.
                    // For example, a centre of 0.5, a half step of 0.01 and corrections of 0.25 on
                    // both sides give 0.495 to 0.505.
                    float thetaMin = (float) (azimuth - azimuthDelta + 2 * azimuthDelta * correction.getThetaNegCorrection());
                    float thetaMax = (float) (azimuth + azimuthDelta - 2 * azimuthDelta * correction.getThetaPosCorrection());

                    float phiMin = (float) (elevation - elevationDelta + 2 * elevationDelta * correction.getPhiNegCorrection());
                    float phiMax = (float) (elevation + elevationDelta - 2 * elevationDelta * correction.getPhiPosCorrection());

                    // If the trims meet or cross, the sample has no extent left and is skipped.
                    // NaN bounds also fail this test.
                    if (!(thetaMin < thetaMax && phiMin < phiMax)) {
                        continue;
                    }

                    // Unlike addSamples, each sample is meshed on its own, from thickness × k to
                    // thickness × (k + 1) along the beam.
                    List surfaces = VolumeMesher.mesh(
                            projection,
                            Interval.of(il.getSampleThickness() * k, il.getSampleThickness() * (k + 1)),
                            Interval.of(thetaMin, thetaMax),
                            Interval.of(phiMin, phiMax));
                    if (!surfaces.isEmpty()) {
                        result.addAll(surfaces);
                    }
                }
            }
        }

    }

    /**
     * Adds the samples of all pings of the school's current volumes.
     *
     * @param result an accumulator to add the results to.
     * @param state the school whose pings are added.
     * @param lineAcousticCalculator the calculator of the ping projections.
     */
    public void addRegion(
            VoxelAccumulator result, School state,
            PingPositionCalculator lineAcousticCalculator) {
        // Each ping's data is looked up by time in the school's current volumes. Pings without
        // data are skipped, and each remaining ping is projected and added without beam
        // correction.
        for (Ping vm : state.getCurrentVolumes().getPings()) {
            PingData slot = state.getCurrentVolumes().getPing(vm.getTime());
            if (slot == null) {
                continue;
            }

            addSamples(result, vm, slot, lineAcousticCalculator.project(slot));
        }
    }

    /**
     * Returns <code>false</code> if a marked sample of the ping lies in a
     * border cell of the grid or is the last sample of its cell, else
     * <code>true</code>.
     *
     * @param ping The ping mask to check.
     * @param grid The grid settings.
     */
    public static boolean isCovered(Ping ping, GridSpec grid) {
        // Returns at the first marked sample that fails. Because the border test depends only on
        // the cell, any marked sample in a border cell fails at once.
        for (int k = 0; k < grid.getAzimuthCount(); ++k) {
            for (int l = 0; l < grid.getElevationCount(); ++l) {
                // The cell index is computed before the mask check, because the border test below
                // needs it.
                int index = grid.getIndex(k, l);
                if (!ping.hasCell(k, l)) {
                    continue;
                }

                DistributionFilter mask = ping.getCellMask(k, l);
                int[] pairs = mask.getRanges().toArray();
                for (int i = 0; i < pairs.length;) {
                    int start = pairs[i++];
                    int end = pairs[i++];
                    for (int j = start; j < end; ++j) {
                        // The second test catches a marked range that reaches the last sample of
                        // the cell's mask.
                        if (grid.isBorder(index) || j == mask.getLength() - 1) {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }
}
