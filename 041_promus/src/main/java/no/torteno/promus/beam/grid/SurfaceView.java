/*
 * Owns a 3D scene view whose float and byte textures SurfaceTask fills on each frame, and keeps
 * the scene's color table in step with the attached display settings. attachDisplay switches to
 * the new settings and listens both to their general changes and to the color scale's lower limit,
 * and either change rebuilds the palette. Layers go under the scene's slice node and overlays
 * under its model node. Each computation run gets a new SurfaceTask.
 */
package no.torteno.promus.beam.grid;

import java.util.List;

import javax.swing.JComponent;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ComputationTask;
import no.torteno.korona.computation.view.ViewComputation;
import no.torteno.korona.data.model.DataInput;
import no.torteno.korona.display.DisplayContext;
import no.torteno.korona.display.color.ColorMap;
import no.torteno.korona.display.color.ColorSettings;
import no.torteno.promus.ping.SceneView;
import no.torteno.tools.event.ChangeListener;
import no.torteno.tools.graphics.scene.SceneNode;
import no.torteno.tools.graphics.texture.ByteTexture;
import no.torteno.tools.graphics.texture.FloatTexture;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.Parameter;
import no.torteno.tools.parameter.ParameterName;

public final class SurfaceView extends ViewComputation {

    public final BooleanParameter showBottomAsSurface = new BooleanParameter(new ParameterName("ShowBottomAsSurface", "Show bottom as surface"), true, "Show detected bottom as surface");

    /**
     * A palette of 1 << 10 = 1024 colors, handed to the scene as its color table.
     */
    private final int[] pixelBuffer = new int[1 << 10];

    final FloatTexture gridAccumulator = new FloatTexture();
    final ByteTexture bottomMask = new ByteTexture();

    final SceneView scene = new SceneView(gridAccumulator, bottomMask, null);

    ColorSettings view = new ColorSettings();

    private final ChangeListener repaintListener = this::refreshImage;

    public SurfaceView() {
        // A 180° turn about x flips the data node's y and z axes.
        Rotation m1 = Rotation.fromAxisAngle(180.0, new Vector3(1.0f, 0.0f, 0.0f));
        Transform t1 = new Transform(Vector3.ZERO, m1);
        scene.getDataNode().setTransform(t1);

        // The slice node's axes are swapped and negated, and the node is moved 5 units along z.
        Rotation m2 = Rotation.fromAxes(
                new Vector3(0.0f, -1.0f, 0.0f),
                new Vector3(-1.0f, 0.0f, 0.0f),
                new Vector3(0.0f, 0.0f, -1.0f)
        );
        Transform t2 = new Transform(new Vector3(0, 0, 5), m2);
        scene.getSliceNode().setTransform(t2);
        scene.setForceRender(true);

        Vector3 position = new Vector3(200.0f, 0.0f, -100.0f);
        // This is the starting cursor position; SurfaceTask moves the cursor once it handles a
        // frame that has a location.
        scene.updateCursorPosition(position);
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of(viewMainParameter, viewExtraParameter, showBottomAsSurface);
    }

    private void refreshImage() {
        // The palette is rebuilt only for ColorMap schemes; any other scheme leaves the previous
        // table in place.
        if (view.getColorScheme() instanceof ColorMap renderer) {
            renderer.fillPalette(pixelBuffer, false);
            scene.setColorTable(pixelBuffer);
        }
    }

    public void addLayer(SceneNode layer) {
        scene.getSliceNode().add(layer);
    }

    public void removeLayer(SceneNode layer) {
        scene.getSliceNode().remove(layer);
    }

    public void addOverlay(SceneNode overlay) {
        scene.getModelNode().add(overlay);
    }

    public void removeOverlay(SceneNode overlay) {
        scene.getModelNode().remove(overlay);
    }

    @Override
    public JComponent getComponent() {
        return scene.getComponent();
    }

    @Override
    protected void attachDisplay(DisplayContext context) {
        // The listener is removed from the old settings before the field changes, so it stays on
        // one settings object only.
        unregisterListeners();
        view = context.getSettings();

        view.getColorScale().getLowerLimit().getChangeEvent().addListener(repaintListener);
        view.getChangeEvent().addListener(repaintListener);
        // Refreshing at once applies the new scheme without waiting for a change event.
        refreshImage();
    }

    private void unregisterListeners() {
        view.getColorScale().getLowerLimit().getChangeEvent().removeListener(repaintListener);
        view.getChangeEvent().removeListener(repaintListener);
    }

    @Override
    protected void detachDisplay() {
        unregisterListeners();
    }

    @Override
    protected ComputationTask createComputation(ComputationContext context, DataInput input) {
        return new SurfaceTask(this, context, input);
    }
}
