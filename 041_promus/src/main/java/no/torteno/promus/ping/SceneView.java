package no.torteno.promus.ping;

import com.jogamp.opengl.GLContext;

import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import no.torteno.korona.data.field.Field;
import no.torteno.korona.data.util.FieldUtils;
import no.torteno.promus.sector.PromusSectorConfig;
import no.torteno.tools.ResourceUtils;
import no.torteno.tools.graphics.CameraMouseHandler;
import no.torteno.tools.graphics.scene.ParentNode;
import no.torteno.tools.graphics.scene.SceneCanvas;
import no.torteno.tools.graphics.scene.SceneNode;
import no.torteno.tools.graphics.scene.TransformGroup;
import no.torteno.tools.graphics.shader.BasicShaderProgram;
import no.torteno.tools.graphics.shader.ShaderProgram;
import no.torteno.tools.graphics.shading.ColorTable;
import no.torteno.tools.graphics.shading.Lighting;
import no.torteno.tools.graphics.shading.Material;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

/**
 * The 3D view of a Promus ping: the scene graph, the shader program that renders
 * the data, and the camera with its mouse and key handlers.
 *
 * The scene graph, from root to leaves:
 *
 *   rootNode      camera transform, set by resetCamera and the mouse handler
 *     modelNode
 *       viewNode
 *         dataNode
 *           sliceNode
 *             dataLayer, shaderProgram
 *           axes gizmo
 *       overlayNode
 */
public final class SceneView {
    private final SceneCanvas camera;

    // The nodes, in scene-graph order (see the diagram above). The root is shared with ViewAdapter.
    final TransformGroup rootNode = new TransformGroup();
    private final TransformGroup modelNode = new TransformGroup();
    private final TransformGroup viewNode = new TransformGroup();
    private final TransformGroup dataNode = new TransformGroup();
    private final TransformGroup sliceNode = new TransformGroup();
    private final AxisGridRenderer overlayNode = new AxisGridRenderer();
    final ShaderProgram shaderProgram;
    private final SurfaceRenderer dataLayer = new SurfaceRenderer();
    private final ColorTable colorTable = new ColorTable();

    // Interaction state.
    private float tilt = 0;
    private Vector3 eyePosition = new Vector3(0, 0, -1000);
    /** Point handed to the mouse handler as the center; set by updateCursorPosition. */
    Vector3 center = Vector3.ORIGIN;

    /**
     * Initial clip planes. updateClipRange replaces them, keeping the near plane at 5 and the far
     * plane at 3000 or more.
     */
    private static final float farPlane = 3000.0f;
    private static final float nearPlane = 5.0f;

    /** When set, the shader's render flag stays on whatever the mouse handler reports. */
    private boolean forceRender = false;

    private final CameraMouseHandler mouseHandler;
    private final KeyListener keyHandler;

    public SceneView(Lighting lights, Material material, @Nullable GLContext glContext) {
        String fragmentShader = ResourceUtils.readString("no/torteno/promus/korona/resources/shaders/promusPing.frag");
        String vertexShader = ResourceUtils.readString("no/torteno/promus/korona/resources/shaders/promusPing.vert");
        shaderProgram = new BasicShaderProgram(vertexShader, fragmentShader);
        shaderProgram.initialize();

        camera = new SceneCanvas(glContext);
        camera.setClipPlanes(nearPlane, farPlane);

        // The adapter reads rootNode, center and shaderProgram, which are all assigned before this
        // line.
        mouseHandler = new CameraMouseHandler(camera, new ViewAdapter(this));
        keyHandler = new SceneKeyListener(this);
        // Listeners are attached here, so they are in place when the constructor returns.
        addListeners();

        // Wire up the scene graph.
        shaderProgram.setLighting(lights);
        shaderProgram.setMaterial(material);
        shaderProgram.setColorTable(colorTable);

        camera.getRoot().addChild(rootNode);
        rootNode.addChild(modelNode);
        modelNode.addChild(viewNode);
        viewNode.addChild(dataNode);
        dataNode.addChild(sliceNode);

        // The overlay hangs under modelNode beside viewNode, so it gets the model and camera
        // transforms but not those of viewNode, dataNode or sliceNode.
        modelNode.addChild(overlayNode);

        sliceNode.addChild(dataLayer);
        sliceNode.addChild(shaderProgram);

        // The gizmo follows dataNode's transform but not sliceNode's.
        dataNode.addChild(new AxesGizmo());

        // Must follow the wiring: resetCamera uses sliceNode.toGlobal, which walks the parent
        // chain built above.
        resetCamera();
    }

    private void addListeners() {
        camera.getComponent().addMouseListener(mouseHandler);
        camera.getComponent().addMouseMotionListener(mouseHandler);
        camera.getComponent().addMouseWheelListener(mouseHandler);
        camera.getComponent().addKeyListener(keyHandler);
    }

    private void removeListeners() {
        camera.getComponent().removeMouseListener(mouseHandler);
        camera.getComponent().removeMouseMotionListener(mouseHandler);
        camera.getComponent().removeMouseWheelListener(mouseHandler);
        camera.getComponent().removeKeyListener(keyHandler);
    }

    public JComponent getComponent() {
        return camera.getComponent();
    }

    public void setForceRender(boolean forceRender) {
        this.forceRender = forceRender;
        // Applies the flag at once from the handler's current interaction state, rather than
        // waiting for the next mouse event.
        applyRenderFlag(mouseHandler.isInteracting());
    }

    /// Sets the far clip plane so that it reaches past the lowest point of the scene.
    public void updateClipRange() {
        // Example: a lowest point at z = -2000 gives a far plane at 4000; anything at or above z =
        // -1500 gives 3000.
        float distance = Math.max(-findLowestPoint(camera.getRoot().getChildren()).getZ(), 1500);
        float nearClip = 5f;
        camera.setClipPlanes(nearClip, Math.max(distance * 2, nearClip * 2));
    }

    /**
     * Returns the global point with the most negative z among the origins of all non-group nodes
     * under the given ones. Groups count only through their children. The search starts at the
     * origin, so an empty list or a scene entirely above z = 0 gives the origin.
     */
    private static Vector3 findLowestPoint(List<SceneNode> nodes) {
        Vector3 lowest = Vector3.ORIGIN;
        for (SceneNode node : nodes) {
            Vector3 point;
            if (node instanceof TransformGroup transformGroup) {
                point = findLowestPoint(transformGroup.getChildren());
            } else {
                point = node.toGlobal(Vector3.ORIGIN);
            }

            // Strict comparison: on a tie the point found first is kept.
            if (-point.getZ() > -lowest.getZ()) {
                lowest = point;
            }
        }

        return lowest;
    }

    /**
     * Composes, right to left, the transforms of each ancestor transform group from the given
     * node up to, but not including, the given ancestor.
     *
     * Throws an IllegalArgumentException if the ancestor is not an ancestor of the node.
     */
    public static Transform transformBetween(TransformGroup start, TransformGroup end) {
        Transform transform = start.getTransform();

        // The start group's own transform is included and end's is not; parents that are not
        // transform groups add nothing. Passing the same group twice never meets end and throws
        // when the walk runs past the top.
        for (ParentNode node = start.getParent(); !end.equals(node); node = node.getParent()) {
            if (node == null) {
                throw new IllegalArgumentException(end + " is not a parent of " + start);
            }
            if (node instanceof TransformGroup group) {
                transform = group.getTransform().times(transform);
            }
        }

        return transform;
    }

    public TransformGroup getRootNode() {
        return rootNode;
    }

    public TransformGroup getModelNode() {
        return modelNode;
    }

    public TransformGroup getViewNode() {
        return viewNode;
    }

    public TransformGroup getDataNode() {
        return dataNode;
    }

    public TransformGroup getSliceNode() {
        return sliceNode;
    }

    public SceneCanvas getCamera() {
        return camera;
    }

    public void setColorTable(int[] colors) {
        colorTable.setColors(colors);
        updateClipRange();
    }

    // Content of the scene

    public void showField(@Nullable Field field) {
        if (field == null) {
            clearData();
        } else {
            var sectorConfig = (PromusSectorConfig) field.getAttachments().get(PromusSectorConfig.class);
            var general = field.getReferenceBeam();
            // A field without a sector config or a reference beam is shown as empty, the same as a
            // null field.
            if (sectorConfig == null || general == null) {
                clearData();
            } else {
                shaderProgram.setScale(FieldUtils.getScale(field));
                Bounds bounds = Bounds.fromDataset(field);
                shaderProgram.setBounds((float)bounds.minX(), (float)bounds.maxX(),
                        (float)bounds.minY(), (float)bounds.maxY());
                // Tilt is only stored here; it takes effect at the next resetCamera.
                setTilt(FieldUtils.getTilt(field));
                updateSeries(sectorConfig, field);
            }
        }
    }

    public void setLayerIndex(int layerIndex) {
        // Positive layer indices keep the current data; zero or negative clears it.
        if (layerIndex > 0) {
            updateClipRange();
        } else {
            clearData();
        }
    }

    public void updateSeries(PromusSectorConfig config, Field field) {
        dataLayer.setData(config, field);
    }

    private void clearData() {
        // A scale of 0 is the empty state; dataLayer stays in the graph with its last data.
        shaderProgram.setScale(0f);
        updateClipRange();
    }

    public SurfaceRenderer getDataLayer() {
        return dataLayer;
    }

    public ShaderProgram getShaderProgram() {
        return shaderProgram;
    }

    public AxisGridRenderer getOverlayNode() {
        return overlayNode;
    }

    /** Carries a point from slice coordinates up through the model node and stores it as the center. */
    public void updateCursorPosition(Vector3 surfaceCoordinates) {
        // Applied innermost first: slice, data, view, then model transform, the same order as
        // transformBetween. The result is in rootNode's space, before the camera transform.
        Transform viewToData = sliceNode.getTransform();
        Transform dataToModel = dataNode.getTransform();
        Transform modelToWorld = viewNode.getTransform();
        Transform modelToRotationBase = modelNode.getTransform();
        Function<Vector3, Vector3> roundedA = viewToData::transformPoint;
        Function<Vector3, Vector3> roundedB = dataToModel::transformPoint;
        Function<Vector3, Vector3> roundedC = modelToWorld::transformPoint;
        Function<Vector3, Vector3> roundedD = modelToRotationBase::transformPoint;
        Function<Vector3, Vector3> transform = ((Function<Vector3, Vector3>) roundedA
                .andThen(roundedB))
                .andThen(roundedC)
                .andThen(roundedD);
        // The mouse handler reads this through ViewAdapter.getEyePosition.
        center = transform.apply(surfaceCoordinates);
    }

    /** Sets the eye position that resetCamera moves the camera to. */
    public void setEyePosition(Vector3 eyePosition) {
        this.eyePosition = eyePosition;
    }

    public void setTilt(float degrees) {
        tilt = degrees;
    }

    public void applyRenderFlag(boolean hasCursor) {
        shaderProgram.setRenderFlag(forceRender || hasCursor);
    }

    /**
     * Resets the camera: moves it to the eye position and rotates it by the tilt about the
     * slice node's z axis, both taken in the global coordinates of the slice node.
     */
    public void resetCamera() {
        // Cleared first so the toGlobal calls below measure the slice node without the previous
        // camera transform.
        rootNode.setTransform(Transform.IDENTITY);
        // This local shadows the field center, which resetCamera leaves unchanged.
        Vector3 center = sliceNode.toGlobal(eyePosition);
        Vector3 unitAlongTheZAxis = sliceNode.toGlobal(new Vector3(0, 0, 1));
        Vector3 originInGlobalCoordinates = sliceNode.toGlobal(Vector3.ORIGIN);
        // The axis is the slice node's z direction in global coordinates; subtracting the global
        // origin removes the translation.
        Rotation rotation = Rotation.fromAxisAngle(
                tilt,
                unitAlongTheZAxis.minus(originInGlobalCoordinates).normalize()
        );
        Transform rotationMatrix = new Transform(center).rotate(rotation, Vector3.ORIGIN);
        rootNode.setTransform(rotationMatrix);
        updateClipRange();
    }

    public void setInteractive(boolean interactive) {
        if (interactive) {
            // Keeps the handlers from being registered twice when the view is already interactive.
            if (!Arrays.asList(camera.getComponent().getMouseListeners()).contains(mouseHandler)) {
                addListeners();
            }
        } else {
            // Reset before removal so no drag state carries into the next interactive period.
            mouseHandler.reset();
            removeListeners();
        }
    }
}
