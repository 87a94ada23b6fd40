/*
 * Turns a ping's per-beam sample masks into geometry and volume. collectBeams and buildCell walk
 * groups of four neighbouring beams and pairs of sample levels to build voxel cells for a surface
 * mesh. integrateVolume sums the spherical-shell volume of each masked sample through sliceVolume.
 * addSegments and addCorrectedSegments turn masked runs into range-by-angle boxes that
 * Segments.split maps through a transform into a SparseGrid. The corrected variant first trims
 * runs by pulse length, then narrows each sample's angular box using neighbour walks. The instance
 * fields hold angular steps from one EchoConfiguration and feed the volume and segment methods;
 * the static methods read the configuration from the ping instead.
 */
package no.torteno.promus.lsss.c.a.render;

import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.korona.util.mask.ChannelMask;
import no.torteno.korona.util.index.sparse.Segments;
import no.torteno.korona.util.index.sparse.SparseGrid;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.promus.lsss.grow.Direction;
import no.torteno.promus.lsss.grow.PathWalker;
import no.torteno.promus.lsss.grow.SampleVolumeCorrection;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.c.a.a.render.SurfaceMesh;
import no.torteno.tools.graphics.volume.VoxelCell;
import no.torteno.tools.logging.Log;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.concurrent.CancelToken;

import org.jetbrains.annotations.Nullable;

public final class BeamCalculator {

    /**
     * Weight given to a corner whose sample lies inside the channel mask; MAX_SAMPLES (3) marks a
     * corner outside it.
     */
    private static final float MIN_SAMPLES = 2;
    private static final float MAX_SAMPLES = 3;
    /**
     * Equals (3 + 2) / 2 = 2.5, midway between the inside and outside corner weights, and is
     * passed to every non-empty VoxelCell.
     */
    private static final float CORNER_SCALE = (MAX_SAMPLES + MIN_SAMPLES) / 2;
    /**
     * Angular width of one column, the step angle divided by the sector size; 0.6 rad over 30
     * columns gives 0.02 rad.
     */
    private final double stepX;
    /**
     * Angular height of one row, the range angle divided by the row count.
     */
    private final double stepY;
    /**
     * Cached sin(stepY / 2) so sliceVolume does not compute this sine once per sample.
     */
    private final double sinHalfStep;

    public BeamCalculator(EchoConfiguration config) {
        stepX = config.getStepRad() / config.getSectorSize();
        stepY = config.getRangeRad() / config.getRowCount();
        sinHalfStep = Math.sin(stepY / 2);
    }

    public double getStepX() {
        return stepX;
    }

    public double getStepY() {
        return stepY;
    }

    /**
     * Builds a surface mesh from cells spanning two adjacent columns, two adjacent rows, and
     * samples s to s+step. With no EchoConfiguration attribute the mesh is empty. Cancellation returns the
     * mesh built so far.
     */
    public static SurfaceMesh collectBeams(PingMaskSet mask, Ping frame, int step, CancelToken tracker) {
        // Returned on every path, including the missing-configuration one, so callers get a mesh
        // rather than null.
        SurfaceMesh model = new SurfaceMesh();
        EchoConfiguration config = frame.getSetup().getComponent(EchoConfiguration.class);
        if (config == null) {
            return model;
        }
        // Both loops stop one short of the last column and row, so the top-left corner always has
        // a following column and row for nextColumnIndex and nextRowIndex.
        for (int h = 0; h < config.getSectorSize() - 1; h++) {
            for (int v = 0; v < config.getRowCount() - 1; v++) {
                int topLeft = config.toIndex(h, v);
                int topRight = config.nextColumnIndex(topLeft);
                int bottomLeft = config.nextRowIndex(topLeft);
                int bottomRight = config.nextRowIndex(topRight);
                // Only this channel must exist; the other three may be null, in which case
                // buildCell returns an empty VoxelCell for every sample in this cell.
                ChannelData ping = frame.getChannel(topLeft);
                // skip cells where none of the four corners is masked
                if (!mask.hasChannel(topLeft)
                        && !mask.hasChannel(topRight)
                        && !mask.hasChannel(bottomLeft)
                        && !mask.hasChannel(bottomRight)) {
                    continue;
                }
                // A missing top-left channel skips the whole cell, because its sample count sets
                // the bound of the sample loop.
                if (ping == null) {
                    continue;
                }
                ChannelData ping2 = frame.getChannel(topRight);
                ChannelData ping3 = frame.getChannel(bottomRight);
                ChannelData ping4 = frame.getChannel(bottomLeft);
                // The top-left sample count bounds all four beams. With 10 samples and step 3, s
                // takes the values 0 and 3, giving cells over samples 0–3 and 3–6. step must be
                // positive, or s never advances.
                for (int s = 0; s < ping.getSampleCount() - step - 1; s += step) {
                    if (tracker.isCancelled()) {
                        return model;
                    }
                    VoxelCell cell = buildCell(mask,
                            ping,
                            ping2,
                            ping3,
                            ping4,
                            s,
                            step,
                            config);
                    List points = cell.getPolygons();
                    // Empty polygon lists are skipped, so such cells add nothing to the mesh.
                    if (!points.isEmpty()) {
                        model.addPolygon(points);
                    }
                }
            }
        }
        return model;
    }

    private static VoxelCell buildCell(PingMaskSet mask,
            @Nullable ChannelData topLeft,
            @Nullable ChannelData topRight,
            @Nullable ChannelData bottomRight,
            @Nullable ChannelData bottomLeft,
            int s,
            int step, EchoConfiguration config) {
        // Slots 0–3 hold the four beams at sample s and slots 4–7 the same beams at s + step, in
        // the order top-left, top-right, bottom-right, bottom-left on each level.
        Vector3[] vertices = new Vector3[8];
        float[] weights = new float[8];
        // all eight corners are filled; the cell is empty if any of them is missing
        boolean fail = !(fillCorner(mask, topLeft, s, vertices, weights, 0, config)
                & fillCorner(mask, topRight, s, vertices, weights, 1, config)
                & fillCorner(mask, bottomRight, s, vertices, weights, 2, config)
                & fillCorner(mask, bottomLeft, s, vertices, weights, 3, config)
                & fillCorner(mask, topLeft, s + step, vertices, weights, 4,
                        config)
                & fillCorner(mask, topRight, s + step, vertices, weights, 5,
                        config)
                & fillCorner(mask, bottomRight, s + step, vertices, weights, 6,
                        config)
                & fillCorner(mask, bottomLeft, s + step, vertices, weights, 7,
                        config));
        // Any null beam yields a VoxelCell built without corners, and the partly filled arrays are
        // dropped.
        if (fail) {
            return new VoxelCell();
        }
        // Corner weights are 2 where the sample is masked and 3 where it is not; CORNER_SCALE 2.5
        // lies between them.
        return new VoxelCell(CORNER_SCALE, vertices, weights);
    }

    private static boolean fillCorner(PingMaskSet mask,
            @Nullable ChannelData ping,
            int s,
            Vector3[] vertices,
            float[] weights,
            int v, EchoConfiguration config) {
        if (ping == null) {
            // A missing beam fails this corner and leaves its array slots unset.
            return false;
        } else {
            // The position comes from the sample's range and the beam's channel index, mapped
            // through the sector geometry.
            vertices[v] = config.getSectorPoint(ping.getRangeAt(s), ping.getChannel());
            // The lookup uses the ping's own channel number, so each of the four corners is
            // weighted by its own beam's mask at sample s.
            weights[v] = mask.findChannel(ping.getChannel()).contains(s)
                    ? MIN_SAMPLES
                    : MAX_SAMPLES;
            return true;
        }
    }

    /**
     * Sums the slice volume of every masked sample over beams 1 to beamCount. Returns 0 when the
     * frame has no EchoConfiguration.
     */
    public double integrateVolume(PingMaskSet mask, Ping frame) {
        double v = 0;
        int layers = frame.getRecords().size();
        EchoConfiguration config = frame.getSetup().getComponent(EchoConfiguration.class);
        if (config == null) {
            return 0;
        }
        // Beams are numbered from 1, so the loop runs from 1 to layers inclusive.
        for (int li = 1; li < layers + 1; li++) {
            ChannelData layer = frame.getChannel(li);
            // Beams absent from either the mask or the ping add nothing.
            if (!mask.hasChannel(li) || layer == null) {
                continue;
            }
            // Mask sample indices are absolute; subtracting the first sample index gives the
            // position within this channel's data that getRangeAt expects.
            int start = layer.getFirstSampleIndex();
            // runs are stored as start/end pairs
            int[] r = mask.findChannel(li).getRanges().toArray();
            int ri = 0;
            // Each pair is a half-open run [s0, s1), so the ranges 5, 8, 12, 13 cover samples 5,
            // 6, 7 and 12.
            while (ri < r.length) {
                int s0 = r[ri++];
                int s1 = r[ri++];
                for (int s = s0; s < s1; s++) {
                    // The elevation of beam li serves as the polar angle in the solid-angle term
                    // of sliceVolume.
                    v += sliceVolume(layer, s - start, (float) config.getRowElevationRad(li));
                }
            }
        }
        return v;
    }

    public double sliceVolume(ChannelData layer, int s, float angle) {
        // Solid angle of one cell: stepX times the integral of sin over the elevation ± stepY/2,
        // which comes to 2 sin(angle) sin(stepY/2).
        double baseArea = stepX * 2 * (Math.sin(angle) * sinHalfStep);
        // Range at the sample centre; the shell reaches half a sample distance to each side of it.
        float r = layer.getRangeAt(s);
        // The bracket divided by 3 is the integral of r² from r − d/2 to r + d/2. With r = 10 and
        // d = 1 it gives (1157.625 − 857.375) / 3 ≈ 100.08, which is then multiplied by baseArea.
        return baseArea * ((Math.pow(r + layer.getSampleDistance() / 2, 3) - Math.pow(r - layer.getSampleDistance()
                / 2, 3)) / 3);
    }

    public void addSegments(SparseGrid accumulator, PingMaskSet mask, Ping frame, Transform transform) {
        // A half column and a half row give the angular box around each beam centre.
        double dx = stepX / 2;
        double dy = stepY / 2;
        EchoConfiguration config = frame.getSetup().getComponent(EchoConfiguration.class);
        if (config == null) {
            return;
        }
        int layers = frame.getRecords().size();
        // Beams run from 1 to layers inclusive, matching integrateVolume.
        for (int li = 1; li <= layers; li++) {
            ChannelData layer = frame.getChannel(li);
            if (!mask.hasChannel(li) || layer == null) {
                continue;
            }
            // Centre angle and elevation of the beam, fixed for all of its runs.
            double theta = config.getRowAngleRad(li);
            double phi = config.getRowElevationRad(li);
            int[] r = mask.findChannel(li).getRanges().toArray();
            int ri = 0;
            while (ri < r.length) {
                int s0 = r[ri++];
                int s1 = r[ri++];
                // Each run becomes one box. Its range is s0 to s1 times the sample distance, so
                // distance 0.2 and run 10–15 give 2.0 to 3.0, and its angles span the beam's full
                // cell.
                List segments = Segments.split(transform,
                        FloatInterval.of(layer.getSampleDistance() * s0, layer.getSampleDistance() * s1),
                        FloatInterval.of((float) (theta - dx),
                                (float) (theta + dx)),
                        FloatInterval.of((float) (phi - dy), (float) (phi + dy)));
                // Only non-empty results reach the accumulator.
                if (!segments.isEmpty()) {
                    accumulator.addSegments(segments);
                }
            }
        }
    }

    public void addCorrectedSegments(SparseGrid accumulator, PingMaskSet mask, Ping frame,
            Transform transform, float beamX, float beamY) {
        double dx = stepX / 2;
        double dy = stepY / 2;
        EchoConfiguration config = frame.getSetup().getComponent(EchoConfiguration.class);
        if (config == null) {
            return;
        }
        int layers = frame.getRecords().size();
        // A fresh mask for the frame receives the trimmed runs; the second pass takes both its
        // beams and its samples from it.
        PingMaskSet corrected = new PingMaskSet(frame);
        for (int li = 1; li <= layers; li++) {
            ChannelData layer = frame.getChannel(li);
            if (!mask.hasChannel(li) || layer == null) {
                continue;
            }
            // Pulse length in samples: a pulse of 1.0 with a sample duration of 0.25 gives a
            // window of 4.
            float window = layer.getPulseDuration() / layer.getSampleDuration();
            ChannelMask source = mask.findChannel(li);
            ChannelMask target = corrected.channel(li);
            int[] r = source.getRanges().toArray();
            int ri = 0;
            while (ri < r.length) {
                int s0 = r[ri++];
                int s1 = r[ri++];
                // runs shorter than the window are dropped
                if (s1 - s0 < window) {
                    continue;
                }
                int submin = s0;
                // Each kept run loses window samples at its end. With a window of 4, run 10–20
                // becomes 10–16, while run 10–14 passes the length test but adds nothing, since
                // submax equals s0.
                int submax = s1 - (int) (window);
                for (int s = submin; s < submax; s++) {
                    target.addRange(submin, submax);
                }
            }
        }

        // The walker is built on the original mask, so neighbour walks see the untrimmed runs.
        PathWalker walker = new PathWalker(mask, config);
        for (int li = 1; li <= layers; li++) {
            ChannelData layer = frame.getChannel(li);
            if (!corrected.hasChannel(li) || layer == null) {
                continue;
            }
            // Calibration beams are indexed from 0, while grid beams start at 1.
            // beam widths expressed in units of the sample width; the CON1 gives no beam pattern, so
            // a beam is as wide as its grid cell (stepX by stepY)
            float swa = (float) stepX * beamX
                    / (float) (dx * 2);
            float swe = (float) (stepY / Math.sqrt(2))
                    * beamY / (float) (dy * 2);
            // Widths of 3 or more are only logged at the finer level, and processing continues
            // unchanged.
            if (swa >= 3) {
                Log.LOGGER.finer(
                        "Horizontal beam width is more than 3 samples wide. (BeamWidthToSampleWidth = "
                        + swa
                        + ") Expect problems with corrected volume calculation.");
            }
            if (swe >= 3) {
                Log.LOGGER.finer("Vertical beam width is more than 3 samples wide. (BeamWidthToSampleWidth = "
                        + swe
                        + ") Expect problems with corrected volume calculation.");
            }
            double theta = config.getRowAngleRad(li);
            double phi = config.getRowElevationRad(li);
            int[] r = corrected.findChannel(li).getRanges().toArray();
            int ri = 0;
            while (ri < r.length) {
                int s0 = r[ri++];
                int s1 = r[ri++];
                // Each sample gets its own narrowed box, unlike addSegments, which emits one box
                // per run.
                for (int s = s0; s < s1; s++) {
                    SampleVolumeCorrection c
                            = new SampleVolumeCorrection();
                    // Walks are capped at half the width plus one, truncated, so swa 1.5 gives
                    // (int) 1.75 = 1 step each way.
                    int tp = walker.walk(Direction.THETA_POS,
                            li,
                            s,
                            (int) (0.5 * swa + 1));
                    int tn = walker.walk(Direction.THETA_NEG,
                            li,
                            s,
                            (int) (0.5 * swa + 1));
                    // Both theta corrections come from the positive and negative walk results and
                    // the width; the phi pair below follows the same pattern.
                    c.setThetaPos(SampleVolumeCorrection.computeCorrection(tp, tn, swa));
                    c.setThetaNeg(SampleVolumeCorrection.correctionFor(tp, tn, swa));
                    int pn = walker.walk(Direction.PHI_NEG,
                            li,
                            s,
                            (int) (0.5 * swe + 1));
                    int pp = walker.walk(Direction.PHI_POS,
                            li,
                            s,
                            (int) (0.5 * swe + 1));
                    c.setPhiPos(SampleVolumeCorrection.computeCorrection(pp, pn, swe));
                    c.setPhiNeg(SampleVolumeCorrection.correctionFor(pp, pn, swe));
                    // Corrections are fractions of the full cell width: a thetaNeg of 0.25 moves
                    // the lower edge inward by a quarter of stepX, and thetaPos moves the upper
                    // edge in the same way.
                    float x1 = (float) (theta - dx + dx * 2 * c.getThetaNeg());
                    float x2 = (float) (theta + dx - dx * 2 * c.getThetaPos());
                    float y1 = (float) (phi - dy + dy * 2 * c.getPhiNeg());
                    float y2 = (float) (phi + dy - dy * 2 * c.getPhiPos());
                    // The negated comparisons also skip a sample whose edge is NaN, as well as a
                    // box narrowed to nothing.
                    if (!(x1 < x2) || !(y1 < y2)) {
                        continue;
                    }
                    // The range covers only sample s, from s to s + 1 times the sample distance.
                    List segments = Segments.split(transform,
                            FloatInterval.of(layer.getSampleDistance() * s,
                                    layer.getSampleDistance() * (s + 1)),
                            FloatInterval.of(x1,
                                    x2),
                            FloatInterval.of(y1,
                                    y2));
                    if (!segments.isEmpty()) {
                        accumulator.addSegments(segments);
                    }
                }
            }
        }
    }

    public void addAllSegments(SparseGrid accumulator, School model, PingTransform sampler) {
        // Applies the uncorrected addSegments to every ping mask in the school's data set,
        // skipping pings whose frame cannot be fetched.
        for (PingMaskSet p : model.getDataSet().getPings()) {
            Ping frame = model.getDataSet().fetchFrame(p.getPingNtDate());
            if (frame == null) {
                continue;
            }
            // The sampler supplies a separate transform for each frame.
            Transform t = sampler.getTransform(frame);
            addSegments(accumulator, p, frame, t);
        }
    }

    public static boolean isFullyCovered(PingMaskSet mask, EchoConfiguration config) {
        // Scans every beam of the grid and returns false as soon as a masked sample lies on an
        // edge beam or at index pm.size() − 1; otherwise it returns true, including for an empty
        // mask.
        for (int x = 0; x < config.getSectorSize(); x++) {
            for (int y = 0; y < config.getRowCount(); y++) {
                int v = config.toIndex(x, y);
                if (!mask.hasChannel(v)) {
                    continue;
                }
                ChannelMask pm = mask.findChannel(v);
                int[] r = pm.getRanges().toArray();
                int ri = 0;
                while (ri < r.length) {
                    int s0 = r[ri++];
                    int s1 = r[ri++];
                    for (int s = s0; s < s1; s++) {
                        // The edge test does not depend on s, so any non-empty run on an edge beam
                        // fails at its first sample.
                        if (config.isEdge(v)
                                || s == pm.size() - 1) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
}
