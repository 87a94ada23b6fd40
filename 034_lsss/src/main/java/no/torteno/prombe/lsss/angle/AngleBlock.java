/*
 * Keeps the GPU data for the school overlay of the shown ping: a byte texture with one row per
 * ring and one byte per sample, set to -1 where any school's beam mask covers it, a uniform block
 * of sector angles in signed radians, and a fixed palette. Changes to the screen state or the
 * school registry call refresh. Refresh rebuilds the texture, swaps the angle block when a new
 * grid object arrives and requests a redraw. AngleRenderer reads all three through the package
 * getters.
 */
package no.torteno.prombe.lsss.angle;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.util.mask.SampleMask;
import no.torteno.prombe.lsss.engine.schools.BeamSet;
import no.torteno.prombe.lsss.visualizer.AngleUtil;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.gl.UniformBlock;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.texture.IntTexture1D;
import no.torteno.tools.texture.ByteTexture2D;
import no.torteno.tools.param.ParameterName;

final class AngleBlock extends OverlayLayer {

    /**
     * One byte per sample: 0 leaves a sample clear and -1 marks it as covered. Reset to a 1x1 zero
     * texture when no ping is shown.
     */
    private final ByteTexture2D colormap = new ByteTexture2D();
    private final IntTexture1D mask = new IntTexture1D();
    private final AngleRenderer renderer;
    private SectorGrid sectorGrid;
    private final UniformBlock angleState = new UniformBlock("AngleBlock", 1);

    /*
     * package
     */ AngleBlock(PingDisplay screen) {
        super(screen, new ParameterName("Schools"));
        // The first entry is all zero bits; the palette is uploaded once here and never changed
        // afterwards.
        int[] pallette = new int[]{0, 0x60FFFFFF};
        mask.setData(IntBuffer.wrap(pallette));
        renderer = new AngleRenderer(this);

        sectorGrid = getConfig();
        angleState.setData(AngleUtil.allToSignedRadians(sectorGrid.getAngles()));
    }

    @Override
    public SceneNode getRenderer() {
        return renderer;
    }

    @Override
    protected void registerListeners(ListenerRegistry graph) {
        graph.register(listener(this::refresh), getScreen().getStateSubject(), getEngine().getSchoolRegistry().getChangeSignal());
        // Runs once right away, so the texture matches the current state without waiting for the
        // first change event.
        refresh();
    }

    @Override
    protected void reset() {
        clearData();
    }

    private void refresh() {
        PingState state = getScreen().getState();
        if (state.ping == null) {
            // With no ping the grid and angle block are left as they were; only the texture is
            // blanked.
            clearData();
        } else {
            fillMask(state.ping, state.geometry);
            setSectorGrid(state.sectorGrid);
        }
        requestRedraw();
    }

    private void clearData() {
        colormap.setData(ByteBuffer.wrap(new byte[1]), 1, 1);
    }

    private void fillMask(Ping ping, PingGeometry range) {
        int rings = range.getRingCount();
        int sampleWidth = range.getSampleCount();
        // Row-major: ring r, sample s sits at r * sampleWidth + s, all zero to start. Example: 4
        // rings of 100 samples give 400 bytes.
        byte[] data = new byte[rings * sampleWidth];
        getEngine().getSchoolRegistry().getSchools()
            .forEach(school -> {
                // A school with no entry for this ping adds nothing, and several schools covering
                // one sample just write -1 again, so the result is their union.
                BeamSet set = school.getMask().getEntries().get(ping.getPingIndex());
                if (set != null)
                    fillMaskRange(data, sampleWidth, set);
            });
        colormap.setData(ByteBuffer.wrap(data), rings, sampleWidth);
    }

    private static void fillMaskRange(byte[] data, int sampleWidth, BeamSet set) {
        SampleMask[] beams = set.getBeams();

        for (int angle = 0; angle < beams.length; ++angle) {
            SampleMask beam = beams[angle];
            if (beam == null)
                continue;

            // The beam index picks the row, so a set may hold at most as many beams as there are
            // rings.
            int ofs = angle * sampleWidth;
            int[] intervals = beam.getIntervals().toArray();

            int index = 0;
            while (index < intervals.length) {
                int group = intervals[index++];
                int from = intervals[index++];

                // Both bounds are clamped to the row. Example: with sampleWidth 100, the pair (-5,
                // 120) fills bytes 0 to 99 of that row.
                Arrays.fill(data, ofs + Math.clamp(group, 0, sampleWidth), ofs + Math.clamp(from, 0, sampleWidth), (byte) -1);
            }
        }
    }

    private void setSectorGrid(SectorGrid sectorGrid) {
        // This is a reference comparison. Only the very same object skips the upload; an equal but
        // distinct grid is uploaded again.
        if (this.sectorGrid == sectorGrid)
            return;
        this.sectorGrid = sectorGrid;
        angleState.setData(AngleUtil.allToSignedRadians(sectorGrid.getAngles()));
    }

    /*
     * package
     */ ByteTexture2D getColormap() {
        return colormap;
    }

    /*
     * package
     */ IntTexture1D getMask() {
        return mask;
    }

    /*
     * package
     */ UniformBlock getAngleState() {
        return angleState;
    }
}
