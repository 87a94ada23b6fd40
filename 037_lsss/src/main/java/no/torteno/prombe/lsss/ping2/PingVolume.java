/*
 * Collects a window of pings around a centre ping into a PingSeries of slices. It turns their beam
 * samples into a 3D float texture and, on request, a matching 3D byte mask texture. load replaces
 * the series, uploads the volume and fires the change signal. uploadMasks reuses the series, width
 * and height from the last load, so mask voxels line up with volume voxels. Both uploads lay out
 * voxels with the sample index fastest, then beam, then slice.
 */
package no.torteno.prombe.lsss.ping2;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.torteno.korona.data.ping.PingData;
import no.torteno.korona.data.ping.PingGap;
import no.torteno.korona.data.ping.PingKey;
import no.torteno.korona.data.ping.acoustic.beam.Beam;
import no.torteno.korona.data.section.DataSection;
import no.torteno.korona.data.sonar.beam.angles.BeamAngles;
import no.torteno.prombe.lsss.engine.context.EngineState;
import no.torteno.prombe.lsss.engine.context.Transform;
import no.torteno.prombe.lsss.ping.PingGeometry;
import no.torteno.prombe.sonar.beams.BeamConfiguration;
import no.torteno.tools.ArrayConstants;
import no.torteno.tools.math.geometry.Matrix4;

/**
 * Creates 3D volume textures for drawing etc.
 */
class PingVolume {
    
    private final EngineState engine;
    /**
     * Number of ping indices spread around the centre; load visits windowSize + 1 of them. A new
     * value applies from the next load.
     */
    private int windowSize = 40;
    
    /**
     * Starts as an empty series with a default origin, so getState works before any load and
     * uploadMasks returns early.
     */
    private PingSeries state = new PingSeries(new PingSample(new no.torteno.tools.math.geometry.Matrix4(), new PingGeometry(), ArrayConstants.EMPTY_DOUBLE_ARRAY));
    private final no.torteno.korona.display.DisplayContext context;
    private final no.torteno.tools.gl.texture.FloatTexture3D volumeTexture = new no.torteno.tools.gl.texture.FloatTexture3D();
    private final no.torteno.tools.gl.texture.ByteTexture3D maskTexture = new no.torteno.tools.gl.texture.ByteTexture3D();
    /**
     * Fired after a completed load and after each mask upload. It is not fired when load exits
     * early because the centre ping has no reference beam.
     */
    private final no.torteno.tools.event.Signal changeSignal = new no.torteno.tools.event.Signal();
    
    PingVolume(EngineState engine, no.torteno.korona.display.DisplayContext context) {
        this.engine = engine;
        this.context = context;
    }
    
    no.torteno.tools.event.Signal getChangeSignal() {
        return changeSignal;
    }
    
    void load(PingData centerPing, no.torteno.korona.data.util.transform.PingTransforms trn) {
        
        // The origin slice is always built from the centre ping, even when that ping has no
        // reference beam and the series stays empty.
        PingSeries st = new PingSeries(createSlice(centerPing, trn));
        
        Beam seq = centerPing.getReferenceBeam();
        if (seq == null) {
            state = st;
            return;
        }        
        
        int maxXDim = 0, maxYDim = 0;
        
        // Every slice is placed by its own ping transform multiplied by this beam direction
        // transform of the centre ping.
        final Matrix4 beamDirTransform = Transform.beamTransform(seq);
        
        // With windowSize 40 and centre index 100, ix0 is 80 and ix1 is 120, and the inclusive
        // loop visits 41 indices. Missing keys and gaps are skipped.
        long ix0 = centerPing.getIndex() - (int) Math.floor(windowSize / 2.0);
        long ix1 = ix0 + windowSize;
        List<PingData> sorted = new ArrayList<>();
        
        for (long ix = ix0; ix <= ix1; ++ix) {
            PingKey npd = engine.getDataSection().getKey(ix);
            if (npd == null || npd instanceof PingGap)
                continue;
            PingData ping = engine.getDataSection().getPing(npd);
            BeamAngles aData = (BeamAngles) ping.getComponent(BeamAngles.class);
            double[] angles = aData != null ? aData.getAngles() : ArrayConstants.EMPTY_DOUBLE_ARRAY;
            if (ping.getReferenceBeam() != null) {
                no.torteno.tools.math.geometry.Matrix4 transform = trn.getTransform(ping).multiply(beamDirTransform);
                PingGeometry geom = new PingGeometry(engine.getTransducerSettings(), ping);
                st.addSample(npd, new PingSample(transform, geom, angles));
            }
            // Only pings with a BeamConfiguration and a reference beam become volume slices, in
            // index order. Width is the largest beam count and height the largest sample count.
            BeamConfiguration meta = (BeamConfiguration) ping.getAttributes().get(BeamConfiguration.class);
            if (meta != null && ping.getReferenceBeam() != null) {
                maxXDim = Math.max(maxXDim, meta.getBeamCount());
                maxYDim = Math.max(maxYDim, st.getSample(npd).getSlice().getSampleCount());
                sorted.add(ping);
            }
        }
        
        // The new series, width and height are in place before the upload and before the change
        // signal fires.
        st.setWidth(maxXDim);
        st.setHeight(maxYDim);
        state = st;
        
        uploadVolume(maxXDim, maxYDim, sorted);
        changeSignal.fire();
    }
    
    private PingSample createSlice(PingData centerPing, no.torteno.korona.data.util.transform.PingTransforms toState) {
        BeamAngles aData = (BeamAngles) centerPing.getComponent(BeamAngles.class);
        double[] angles = aData != null ? aData.getAngles() : ArrayConstants.EMPTY_DOUBLE_ARRAY;
        return new PingSample(toState.getTransform(centerPing),
                new PingGeometry(engine.getTransducerSettings(), centerPing), angles);
    }
    
    /**
     * Normalises each sample against the colour scale range. Values at or below min stay 0, values
     * at or above max become 1, and the rest map linearly. With a range of -80 to -30, a sample of
     * -55 becomes 25 / 50 = 0.5.
     */
    private void uploadVolume(int maxXDim, int maxYDim, List<PingData> sorted) {
        no.torteno.tools.range.Range range = context.getDisplaySettings().getColorScale().getRange();
        
        float[] voxels = new float[maxXDim * maxYDim * sorted.size()];
        
        int slice = 0;
        for (PingData ping : sorted) {
            final int fslice = slice;
            ping.getBeams().forEach(seg -> {
                // Beam numbers start at 1, and beams whose index reaches the width are dropped.
                // The voxel index is (beam + slice * width) * height + sample. For example, beam 3
                // of slice 2 with width 10 and height 200 starts at (2 + 20) * 200 = 4400.
                int x = seg.getBeamNumber() - 1;
                if (x >= maxXDim) {
                    return;
                }
                int offset = (x + fslice * maxXDim) * maxYDim;

                float voxel = range.min, maxVoxel = range.max;
                float span = range.length();
                float[] samples = seg.getValues().toFloatArray();
                for (int i = 0; i < samples.length; ++i) {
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

        // Dimensions are passed as slice count, width and height, in the same order as for the
        // mask texture.
        volumeTexture.setData(FloatBuffer.wrap(voxels),
                sorted.size(), maxXDim, maxYDim, 0);
    }
    
    void uploadMasks(MaskSource ms) {
        // Returns without uploading or firing when there are no samples, or when the first or last
        // sample key is not among the loaded pings.
        if (state.size() == 0) {
            return;
        }
        DataSection ds = engine.getDataSection();
        if (!ds.getLoaded().contains(state.samples.firstKey())) {
            return;
        }
        if (!ds.getLoaded().contains(state.samples.lastKey())) {
            return;
        }
        
        int maxXDim = state.getWidth(), maxYDim = state.getHeight();
        // Width and height come from the last load, so mask voxels line up with the volume's
        // layout.
        // Only configured pings become slices, matching the volume's slice order.
        List<PingData> sorted = new ArrayList<>();
        for (PingKey npd : state.samples.keySet()) {
            PingData p = ds.getPing(npd);
            if (p.getAttributes().get(BeamConfiguration.class) != null)
                sorted.add(p);
        }
        // Zero means unmasked; only the reported ranges are set.
        byte[] voxels = new byte[maxXDim * maxYDim * sorted.size()];
        
        int slice = 0;
        for (PingData ping : sorted) {
            
            final int fslice = slice;
            
            // One MaskedRangeSource per ping. Each half-open range [from, to) of a beam sets those
            // samples to 1 at the same offsets the volume uses. So beam 3 of slice 1, with width
            // 10, height 200 and range 5 to 9, sets bytes 2405 to 2408.
            MaskedRangeSource maskSource = ms.maskFor(ping);
            
            ping.getBeams().forEach(seg -> {
                int x = seg.getBeamNumber() - 1;
                if (x >= maxXDim) {
                    return;
                }
                int offset = (x + fslice * maxXDim) * maxYDim;
                maskSource.forEachMaskedRange(seg, (from, to) -> {
                    Arrays.fill(voxels, offset + from, offset + to, (byte) 1);
                });
            });            
            
            ++slice;
        }
        
        maskTexture.setData(ByteBuffer.wrap(voxels), sorted.size(),
                maxXDim, maxYDim, 0);
        changeSignal.fire();
    }

    void setWindowSize(int windowSize) {
        this.windowSize = windowSize;
    }
    
    PingSeries getState() {
        return state;
    }
    
    no.torteno.tools.gl.texture.FloatTexture3D getVolumeTexture() {
        return volumeTexture;
    }

    no.torteno.tools.gl.texture.ByteTexture3D getMaskTexture() {
        return maskTexture;
    }
    
}
