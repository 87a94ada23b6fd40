/*
 * Drives the owner's 3D scene from each frame that has a location. It places the view from the
 * frame's base and mount transforms and moves the cursor. It uploads a float raster and a matching
 * mask into the owner's textures, then updates the shader range, bounds and tilt. Frames without a
 * location are skipped, and a frame with no samples uploads a 1×1 texture instead. The bottom
 * surface series is redrawn only while the owner's showBottomAsSurface parameter is on.
 */
package no.torteno.promus.beam.grid;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ComputationTask;
import no.torteno.korona.data.model.DataInput;
import no.torteno.korona.data.model.Frame;
import no.torteno.korona.data.util.FrameValues;
import no.torteno.korona.util.transform.FrameTransformProvider;
import no.torteno.korona.util.transform.TransformProvider;
import no.torteno.promus.ping.Bounds;
import no.torteno.promus.ping.RasterBuilder;
import no.torteno.promus.sector.PromusSectorConfig;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

final class SurfaceTask extends ComputationTask {

    private final SurfaceView owner;
    private final PromusSectorConfig data;
    private final float cosHalf;
    private final float sinHalf;

    SurfaceTask(SurfaceView owner, ComputationContext context, DataInput input) {
        super(owner, context, input);
        this.owner = owner;

        data = requireData(PromusSectorConfig.class, "Not PROMUS data");

        // Half the opening angle, taken as radians because Math.cos expects them, is computed once
        // since the sector config is fixed for the task.
        cosHalf = (float) Math.cos(data.getOpeningAngle() * 0.5);
        sinHalf = (float) Math.sin(data.getOpeningAngle() * 0.5);
    }

    @Override
    protected void processFrame(Frame frame) {
        if (frame.getLocation() != null) {
            TransformProvider converter = new FrameTransformProvider(frame);

            Transform t1 = converter.getBaseTransform(frame);
            Transform t2 = converter.getMountTransform(frame);

            owner.scene.getViewNode().setTransform(t2.toMatrix().multiply(t1));

            float bottom = FrameValues.getBottom(frame);
            // The cursor sits at half the bottom depth along the half-angle direction: bottom 100
            // with a 90° opening gives x and −z of about 35.4.
            Vector3 position = new Vector3(bottom * 0.5f * cosHalf, 0, -bottom * 0.5f * sinHalf);
            owner.scene.updateCursorPosition(position);

            int sampleCount = FrameValues.getSampleCount(frame);
            if (sampleCount > 0) {
                int beamCount = FrameValues.getBeamCount(frame);

                float[] grid = RasterBuilder.buildFloatGrid(data, frame, sampleCount, owner.view.getColorScale().getLowerLimit().getValue(), beamCount);
                owner.gridAccumulator.update(grid, data.getCellWidth(), data.getCellHeight(), sampleCount, beamCount);

                // A zero-filled mask the same length as the raster, uploaded with the same
                // dimensions.
                byte[] mask = new byte[grid.length];
                owner.bottomMask.update(mask, data.getCellWidth(), data.getCellHeight(), sampleCount, beamCount);

                owner.scene.getShaderProgram().setRange(FrameValues.getRange(frame));

                Bounds bounds = Bounds.fromDataset(frame);
                owner.scene.getShaderProgram().setBounds((float) bounds.minX(), (float) bounds.maxX(), (float) bounds.minY(), (float) bounds.maxY());
                owner.scene.setTilt(FrameValues.getTilt(frame));
            } else {
                // Empty result
                owner.gridAccumulator.update(new float[1], 1, 1, 1, 0);
            }

            if (owner.showBottomAsSurface.getValue()) {
                owner.scene.updateSeries(data, frame);
            }

        }
    }
}
