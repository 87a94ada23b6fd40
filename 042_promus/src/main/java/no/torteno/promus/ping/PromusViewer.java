/*
 * Renders one echo ping in 3D with JOGL: a perspective canvas holds a chain of transform nodes
 * (root, pivot, arm, forearm, tool) that carry the axes, the grid overlay, the beam renderer and a
 * shader with data, mask and colour-table textures. initialize must run before most other methods,
 * because it creates the canvas, camera controller and key listener. setSource feeds range,
 * bounds, orbit centre and beam records from a ping. resetOrientation rebuilds the root transform
 * from the stored translation and angle, and updateProjection stretches the far clip plane to the
 * scene depth.
 */
package no.torteno.promus.ping;

import com.jogamp.opengl.GLContext;

import java.awt.event.KeyListener;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.util.PingUtils;
import no.torteno.promus.echo.CountedRecord;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.graphics.scene.SceneView;
import no.torteno.tools.Resources;
import no.torteno.tools.gl.shader.GroupNode;
import no.torteno.tools.gl.shader.PerspectiveView;
import no.torteno.tools.gl.shader.SceneNode;
import no.torteno.tools.gl.shader.TransformNode;
import no.torteno.tools.graphics.scene.ShaderNode;
import no.torteno.tools.region.MouseCameraController;
import no.torteno.tools.texture.ByteTexture3D;
import no.torteno.tools.texture.FloatTexture3D;
import no.torteno.tools.texture.IntTexture1D;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

/**
 * Renderer of echo data in 3D.
 */
public class PromusViewer implements SceneView {

    private PerspectiveView canvas;

    /**
     * Package-private so that ViewerCallbacks can hand this transform to the mouse camera
     * controller.
     */
    final TransformNode root = new TransformNode();
    private final TransformNode pivotNode = new TransformNode();
    private final TransformNode armNode = new TransformNode();
    private final TransformNode forearmNode = new TransformNode();
    private final TransformNode toolNode = new TransformNode();
    private final GridRenderer overlay = new GridRenderer();
    /**
     * Package-private because ViewerCallbacks reads its interacting flag as the camera's busy
     * state.
     */
    final ShaderNode shader;
    private final BeamRenderer beamRenderer = new BeamRenderer();
    private final AxisRenderer axes = new AxisRenderer();
    private final IntTexture1D colorTable = new IntTexture1D();

    private float angle = 0f;
    /**
     * Held here until resetOrientation maps it through the tool node and applies it to root; by
     * default it lies 1000 units along -z.
     */
    private Vector3 translation = new Vector3(0, 0, -1000);
    /**
     * Orbit centre returned to MouseCameraController through ViewerCallbacks.getPivot. It stays ZERO
     * until updateCameraPosition runs.
     */
    Vector3 cameraPosition = Vector3.ORIGIN;

    /**
     * This is only the initial far plane, since updateProjection replaces it based on the scene
     * depth.
     */
    private static final float FAR_PLANE = 3000f;
    private static final float NEAR_PLANE = 5f;

    /**
     * Combined with camera motion in updateRedrawFlag to keep the shader in interacting mode.
     */
    private boolean forceRedraw = false;
    private MouseCameraController cameraController;
    private KeyListener keyListener;

    /**
     * Needs initialize first, because cameraController is read here to keep the flag in step with
     * any running inertia.
     */
    public void setForceRedraw(boolean forceRedraw) {
        this.forceRedraw = forceRedraw;
        updateRedrawFlag(cameraController.isInertiaRunning());
    }

    /**
     * The shader exists before initialize attaches the textures to it and inserts it into the
     * tree; its program is built with the canvas's GL context.
     */
    public PromusViewer() {
        // Both shader sources are read from the classpath when the viewer is constructed.
        String fragSource = Resources.readResourceText("no/torteno/promus/resources/shaders/promusPing.frag");
        String vertSource = Resources.readResourceText("no/torteno/promus/resources/shaders/promusPing.vert");
        shader = new ShaderNode(vertSource, fragSource);
    }

    public void initialize(FloatTexture3D data, ByteTexture3D mask, @Nullable GLContext context) {
        canvas = new PerspectiveView(context);
        canvas.setClipPlanes(NEAR_PLANE, FAR_PLANE);
        cameraController = new MouseCameraController(canvas, new ViewerCallbacks(this));
        keyListener = new HomeKeyListener(this);
        // Listener registration is queued on the Swing event thread, so the canvas gets no mouse
        // or key input until that task runs.
        SwingUtilities.invokeLater(this::addListeners);
        shader.attach(data);
        shader.attach(mask);
        shader.attach(colorTable);
        // Resulting tree: canvas, root, pivot; pivot holds the overlay and arm; then arm, forearm,
        // tool; forearm holds the axes, and tool holds the beam renderer and the shader.
        canvas.addChild(root);
        root.addChild(pivotNode);
        pivotNode.addChild(armNode);
        armNode.addChild(forearmNode);
        forearmNode.addChild(toolNode);
        pivotNode.addChild(overlay);
        toolNode.addChild(beamRenderer);
        toolNode.addChild(shader);
        forearmNode.addChild(axes);
        // Runs last because it calls toolNode.transformPoint, which needs the finished tree.
        resetOrientation();
    }

    private void addListeners() {
        canvas.getCanvas().addMouseListener(cameraController);
        canvas.getCanvas().addMouseMotionListener(cameraController);
        canvas.getCanvas().addMouseWheelListener(cameraController);
        canvas.getCanvas().addKeyListener(keyListener);
    }

    private void removeListeners() {
        canvas.getCanvas().removeMouseListener(cameraController);
        canvas.getCanvas().removeMouseMotionListener(cameraController);
        canvas.getCanvas().removeMouseWheelListener(cameraController);
        canvas.getCanvas().removeKeyListener(keyListener);
    }


    public JComponent getComponent() {
        return canvas.getCanvas();
    }

    public void updateProjection() {
        // The far plane is twice the scene depth, and the depth is at least 1500: a lowest point
        // at z=-2000 gives 4000, while z=-200 gives 3000, so the far plane never falls below 3000.
        float depth = Math.max(-findLowestPoint(canvas.getChildren()).z, 1500f);
        float near = NEAR_PLANE;
        canvas.setClipPlanes(near, Math.max(depth * 2, near * 2));
        canvas.markDirty();
        canvas.notifyChanged();
    }

    /**
     * Depth-first search for the point with the most negative z. Each non-transform node
     * contributes its transformPoint of the origin, and transform nodes count only through their
     * children. The search starts at the origin, so the result never has positive z, and an empty
     * list returns ORIGIN.
     */
    private static Vector3 findLowestPoint(List<SceneNode> nodes) {
        Vector3 lowest = Vector3.ORIGIN;
        for (SceneNode node : nodes) {
            Vector3 point;
            if (node instanceof TransformNode) {
                point = findLowestPoint(((TransformNode) node).getChildren());
            } else {
                point = node.transformPoint(Vector3.ORIGIN);
            }
            if (-point.z > -lowest.z) {
                lowest = point;
            }
        }
        return lowest;
    }

    /**
     * Multiplies node's transform by each TransformNode above it, up to but not including
     * ancestor, with each parent on the left; for toolNode and root this gives pivot * arm *
     * forearm * tool. Group nodes that are not transform nodes are skipped, and if ancestor is
     * never met the walk reaches null and throws IllegalArgumentException.
     */
    public static Transform computeRelativeTransform(TransformNode node, TransformNode ancestor) {
        Transform result = node.getTransform();
        GroupNode parent = node.getParent();
        while (!ancestor.equals(parent)) {
            if (parent == null) {
                throw new IllegalArgumentException(ancestor + " is not a parent of " + node);
            }
            if (parent instanceof TransformNode) {
                result = ((TransformNode) parent).getTransform().multiply(result);
            }
            parent = parent.getParent();
        }
        return result;
    }

    public TransformNode getRootNode() {
        return root;
    }

    public TransformNode getPivotNode() {
        return pivotNode;
    }

    public TransformNode getArmNode() {
        return armNode;
    }

    public TransformNode getForearmNode() {
        return forearmNode;
    }

    public TransformNode getToolNode() {
        return toolNode;
    }

    public PerspectiveView getCanvas() {
        return canvas;
    }

    /**
     * A new colour table is stored before the projection is refreshed and redrawn.
     */
    public void setColorTable(IntBuffer buffer) {
        colorTable.setData(buffer);
        updateProjection();
    }

    public void setSource(@Nullable Ping source) {
        // A null ping, or a ping without an echo configuration or a first channel, always ends in
        // clearData.
        if (source == null) {
            clearData();
        } else {
            EchoConfiguration echo = source.getSetup() == null ? null : source.getSetup().getComponent(EchoConfiguration.class);
            ChannelData info = source.getFirstChannelData();
            if (echo != null && info != null) {
                // Range and angular bounds go to the shader first, then the orbit centre is set
                // from the ping origin, and the beam records come last.
                shader.setMaxRange(PingUtils.getMaxRange(source));
                Sector bounds = SceneGeometry.getBoundingBox(source);
                shader.setBounds((float) bounds.lowerEdge, (float) bounds.upperEdge,
                        (float) bounds.lowerSectorEdge, (float) bounds.upperSectorEdge);
                updateCameraPosition(PingUtils.getOrigin(source));
                applyTrackData(echo, source);
            } else {
                clearData();
            }
        }
    }

    public void setActive(int active) {
        // Any positive value refreshes the projection; zero or a negative value clears the range
        // instead.
        if (active > 0) {
            updateProjection();
        } else {
            clearData();
        }
    }

    public void applyTrackData(EchoConfiguration echo, Ping source) {
        beamRenderer.setTrackInfo(echo);
        // The configuration is set before the beams, and only the ping's CountedRecord items reach
        // the beam renderer.
        List<CountedRecord> list = source.getItems(CountedRecord.class);
        beamRenderer.setBeams(list);
    }

    private void clearData() {
        // A maximum range of 0 is the cleared state; the textures and beams are left as they are.
        shader.setMaxRange(0);
        updateProjection();
    }

    public BeamRenderer getBeamRenderer() {
        return beamRenderer;
    }

    public ShaderNode getShader() {
        return shader;
    }

    public GridRenderer getOverlay() {
        return overlay;
    }

    public void updateCameraPosition(Vector3 origin) {
        // The origin passes through the tool, forearm, arm and pivot transforms, innermost first.
        // Root is left out, so the centre stays in root's local frame and getDistance applies root
        // afterwards.
        Transform elbow = toolNode.getTransform();
        Transform wrist = forearmNode.getTransform();
        Transform shoulder = armNode.getTransform();
        Vector3 point = shoulder.transformPoint(wrist.transformPoint(elbow.transformPoint(origin)));
        this.cameraPosition = pivotNode.getTransform().transformPoint(point);
    }

    public void setTranslation(Vector3 translation) {
        // Only stored here; it takes effect on the next resetOrientation.
        this.translation = translation;
    }

    public void setAngle(float angle) {
        // Only stored here; the next resetOrientation uses it as the rotation angle about the tool
        // node's z direction.
        this.angle = angle;
    }

    /** Centres the view on a point from the next {@link #update()}: its translation. */
    public void lookAt(Vector3 point) {
        setTranslation(point);
    }

    /** Applies the translation and angle: {@link #resetOrientation()}. */
    public void update() {
        resetOrientation();
    }

    /** {@link #lookAt(Vector3)}. */
    public void centerOn(Vector3 point) {
        lookAt(point);
    }

    /** {@link #update()}. */
    public void refresh() {
        update();
    }

    public void updateRedrawFlag(boolean cameraMoved) {
        // The shader counts as interacting while a redraw is forced or the camera is moving.
        shader.setInteracting(forceRedraw || cameraMoved);
    }

    public void resetOrientation() {
        // Root restarts from a fresh identity transform, so repeated calls do not stack rotations
        // or translations.
        Transform root = new Transform();
        this.root.setTransform(root);
        root.translate(toolNode.transformPoint(translation));
        // Subtracting the mapped origin from the mapped unit z leaves only the tool node's
        // direction for z, and that direction is the rotation axis through the origin.
        Vector3 axis = toolNode.transformPoint(new Vector3(0, 0, 1)).subtract(toolNode.transformPoint(Vector3.ORIGIN)).normalize();
        Rotation rotation = Rotation.fromAxisAngle(this.angle, axis);
        root.rotateAround(rotation, Vector3.ORIGIN);
        updateProjection();
    }

    public void setInteractionEnabled(boolean enabled) {
        if (enabled) {
            // Checking the mouse listeners keeps a repeated enable from registering the controller
            // twice.
            if (!Arrays.asList(canvas.getCanvas().getMouseListeners())
                    .contains(cameraController)) {
                addListeners();
            }
        } else {
            cameraController.stopInertia();
            removeListeners();
        }
    }
    /** The canvas's size and field of view; the distance is the eye's to the orbit centre. */
    @Override
    public Camera getCamera() {
        // Builds a new anonymous Camera on each call, and it reads the canvas's current size and
        // field of view on every query.
        return new Camera() {
            @Override
            public float getWidth() {
                return canvas.getWidth();
            }

            @Override
            public float getHeight() {
                return canvas.getHeight();
            }

            @Override
            public float getDistance() {
                // The length of the orbit centre after root's transform, floored at the near
                // plane: (3,4,0) gives 5, and (0,0,2) also gives 5.
                return Math.max(root.getTransform().transformPoint(cameraPosition).length(), NEAR_PLANE);
            }

            @Override
            public float getFieldOfView() {
                return canvas.getFovY();
            }
        };
    }

    /** The orbit centre (updateCameraPosition). */
    @Override
    public Vector3 getCenter() {
        return cameraPosition;
    }

    /** From the eye to the echo data's coordinates (those of the tool node the shader hangs in). */
    @Override
    public Transform getViewTransform() {
        // computeRelativeTransform stops below root, so root's own transform is multiplied in on
        // the left before inverting.
        return root.getTransform().multiply(computeRelativeTransform(toolNode, root)).invert();
    }
}
