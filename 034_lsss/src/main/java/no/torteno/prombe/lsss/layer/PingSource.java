/*
 * Turns the pings around the selected one into a column of placed slices and two volume textures.
 * load builds a ProfileColumn of per-ping slices (transform, beam geometry, bottom depths),
 * records the volume's size and its pings, fills the Sv texture and fires the change signal.
 * uploadMasks then fills a byte mask texture with the same layout for those same pings, and fires
 * again. uploadMasks relies on width, height and sorted from the last load, so it must follow a
 * load for the two textures to line up.
 */
package no.torteno.prombe.lsss.layer;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Bottom;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.util.projection.FrameProjection;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.prombe.lsss.angle.PingGeometry;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.core.EngineGeometry;
import no.torteno.tools.MathUtils;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.texture.ByteTexture3D;
import no.torteno.tools.texture.FloatTexture3D;

/**
 * Creates 3D volume textures for drawing etc.: the pings around the current one as a column of
 * slices (each ping's transform, geometry and bottom ranges) and their Sv and mask textures.
 */
final class PingSource {

    private final PrombeEngine engine;
    /**
     * Number of pings gathered around the center ping. It is read only in load, so a new size
     * takes effect on the next load.
     */
    private int windowSize = 40;

    /**
     * A single empty slice, so getColumn, getFirstPing and getLastPing have a column to read
     * before any load.
     */
    private ProfileColumn column = new ProfileColumn(new Slice(new Transform(), PingGeometry.empty(), MathUtils.EMPTY_FLOATS));
    /**
     * The pings that became volume slices, in index order, and the volume's width (largest beam
     * count) and height (largest sample count).
     */
    private List<Ping> sorted = List.of();
    private int width;
    private int height;
    /**
     * Both textures are reused across loads; each setData replaces their contents.
     */
    private final FloatTexture3D volumeTexture = new FloatTexture3D();
    private final ByteTexture3D maskTexture = new ByteTexture3D();
    /**
     * OverlayHost listens to this through changes().
     */
    private final ChangeSignal changeSignal = new ChangeSignal();

    PingSource(PrombeEngine engine) {
        this.engine = engine;
    }

    ChangeSignal changes() {
        return changeSignal;
    }

    void load(Ping centerPing, FrameProjection projection) {
        // One sector grid for the session; every slice in the column gets the same grid.
        SectorGrid grid = engine.getSession().getSectorGrid();
        // The center ping's slice is the column's base, so the base exists even when no window
        // ping becomes a slice.
        ProfileColumn st = new ProfileColumn(createSlice(centerPing, projection, grid));

        // Without a reference beam only the base is kept. Nothing is uploaded or signalled, so
        // the textures keep their previous contents.
        if (centerPing.getFirstChannelData() == null) {
            column = st;
            return;
        }

        // If no window ping qualifies, both stay 0 and a volume of size zero is uploaded.
        int maxXDim = 0, maxYDim = 0;

        // Example: windowSize 40 and center index 1000 give ix0 980 and ix1 1020. The loop is
        // inclusive, so up to 41 indices are visited; missing pings are skipped.
        long ix0 = centerPing.getPingNumber() - (int) Math.floor(windowSize / 2.0);
        long ix1 = ix0 + windowSize;
        DataFileSet pings = engine.getSession().getDataSet();
        List<Ping> slices = new ArrayList<>();

        for (long ix = ix0; ix <= ix1; ++ix) {
            Ping ping = pings.getPing(ix);
            // Only pings with channel data become volume slices, in index order. Width is the
            // largest beam count and height the largest sample count.
            if (ping == null || ping.getFirstChannelData() == null)
                continue;
            Slice slice = createSlice(ping, projection, grid);
            // Slices are keyed by the ping's index in the column.
            st.putSlice(ping.getPingIndex(), slice);
            // The width is the grid's sector count and not the ping's own beam count, so once any
            // ping qualifies it equals that count.
            maxXDim = Math.max(maxXDim, grid.getSectorCount());
            maxYDim = Math.max(maxYDim, slice.settings().getSampleCount());
            slices.add(ping);
        }

        // Kept so that uploadMasks sizes its buffer exactly like the volume.
        width = maxXDim;
        height = maxYDim;
        sorted = slices;
        column = st;

        // The upload comes before the signal, so listeners see the new texture.
        uploadVolume(maxXDim, maxYDim, slices);
        changeSignal.fire();
    }

    /**
     * The ping's beam plane placed by the frame's projection; its values are the ping's bottom
     * ranges per sector (none without a Bottom).
     */
    private static Slice createSlice(Ping ping, FrameProjection projection, SectorGrid grid) {
        ChannelData reference = ping.getFirstChannelData();
        // The projection's ping transform, followed by the reference beam's own transform when
        // there is one.
        Transform transform = projection.getPingTransform(ping);
        if (reference != null) {
            transform = transform.multiply(EngineGeometry.pingTransform(reference));
        }
        Bottom bottom = ping.get(Bottom.class);
        // With no reference beam the geometry is empty; with no Bottom the depths are empty.
        return new Slice(transform, reference == null ? PingGeometry.empty() : PingGeometry.fromConfig(grid, ping),
                bottom != null ? bottom.getDepths() : MathUtils.EMPTY_FLOATS);
    }

    /**
     * The layout is sample index fastest, then beam, then slice. Example: maxXDim 4, maxYDim 100,
     * slice 2, beam number 3 give x 2 and offset (2 + 2*4)*100 = 1000.
     */
    private void uploadVolume(int maxXDim, int maxYDim, List<Ping> sorted) {
        // The colour range is read once per upload, so a later scale change does not rewrite these
        // values until the next load.
        FloatInterval range = engine.getViewSettings().getColorScale().getRange();

        // The new array is zero-filled, so missing beams and samples past a beam's end look the
        // same as values at or below the minimum.
        float[] voxels = new float[maxXDim * maxYDim * sorted.size()];

        int slice = 0;
        for (Ping ping : sorted) {
            final int fslice = slice;
            ping.streamChannelData().forEach(seg -> {
                // Beam numbers start at 1. Beams beyond the widest configured count are dropped.
                int x = seg.getChannel() - 1;
                if (x < 0 || x >= maxXDim) {
                    return;
                }
                int offset = (x + fslice * maxXDim) * maxYDim;

                // Values at or below min stay 0, values at or above max become 1, and the rest
                // scale linearly. Example: min -80, max -30, value -55 gives 25/50 = 0.5.
                float voxel = range.lo, maxVoxel = range.hi;
                float span = range.width();
                float[] samples = seg.getDecibelValues();
                // The bound on maxYDim keeps writes inside this beam's column.
                for (int i = 0; i < samples.length && i < maxYDim; ++i) {
                    float fval = samples[i];
                    if (fval <= voxel)
                        continue;
                    if (fval >= maxVoxel)
                        voxels[offset + i] = 1.0f;
                    else
                        voxels[offset + i] = (fval - voxel) / span;
                }
            });
            ++slice;
        }

        // The dimensions are passed in slice, beam, sample order, the same as the array layout.
        volumeTexture.setData(FloatBuffer.wrap(voxels),
                sorted.size(), maxXDim, maxYDim, 0);
    }

    /**
     * Masks are built for the pings of the last load; with none, nothing is uploaded or
     * signalled.
     */
    void uploadMasks(SegmentFactory ms) {
        if (sorted.isEmpty()) {
            return;
        }

        int maxXDim = width, maxYDim = height;
        // Width and height come from the last load, so mask voxels line up with the volume's
        // layout.
        byte[] voxels = new byte[maxXDim * maxYDim * sorted.size()];

        int slice = 0;
        for (Ping ping : sorted) {
            final int fslice = slice;

            // The factory was built by OverlayHost with the current mask flags and ping range.
            MaskedRangeSource maskSource = ms.createMaskSource(ping);

            ping.streamChannelData().forEach(seg -> {
                // The same beam-to-column mapping as uploadVolume, so a mask voxel and a Sv voxel
                // share an offset.
                int x = seg.getChannel() - 1;
                if (x < 0 || x >= maxXDim) {
                    return;
                }
                int offset = (x + fslice * maxXDim) * maxYDim;
                // Ranges are half-open sample indices within this beam's column.
                maskSource.forEachMaskedRange(seg, (from, to) -> {
                    // Clamping keeps every fill inside the beam's column. Example: a range of -5
                    // to 120 with maxYDim 100 fills samples 0 to 99.
                    Arrays.fill(voxels, offset + Math.clamp(from, 0, maxYDim), offset + Math.clamp(to, 0, maxYDim), (byte) 1);
                });
            });

            ++slice;
        }

        maskTexture.setData(ByteBuffer.wrap(voxels), sorted.size(),
                maxXDim, maxYDim, 0);
        // Fired after the mask upload as well, so listeners see the new mask.
        changeSignal.fire();
    }

    void setWindowSize(int windowSize) {
        // No check here; OverlayHost's parameter keeps the value at least 1.
        this.windowSize = windowSize;
    }

    ProfileColumn getColumn() {
        return column;
    }

    /**
     * The first and last ping numbers of the last load.
     */
    long getFirstPing() {
        return column.getFirstDepth();
    }

    long getLastPing() {
        return column.getLastDepth();
    }

    FloatTexture3D getVolume() {
        return volumeTexture;
    }

    ByteTexture3D getMask() {
        return maskTexture;
    }
}
