/*
 * Shows one sonar ping in an OpenGL scene where a rotation node holds a scale node, which holds a
 * model node carrying the ping shader and a drag node. setData passes the ping's sector bounds,
 * range and beam spacing to the shader and scale node. It also computes a square view half-span
 * from the sector and the camera heading. setMode turns the rotation node and the shader's slicing
 * plane to match the heading, and picking casts a ray from a screen point through the canvas into
 * the shader. The constructor only loads shaders; initialize must run before any other method,
 * since it creates the canvas and stores the camera they read.
 */
package no.torteno.promus.ping;

import com.jogamp.opengl.GLContext;

import java.awt.Point;
import java.nio.IntBuffer;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.entity.sonar.datagram.SettingsDatagram;
import no.torteno.korona.data.util.PingUtils;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.tools.MathUtils;
import no.torteno.tools.ResourceLoader;
import no.torteno.tools.event.ChangeNotifier;
import no.torteno.tools.gl.DragInteractor;
import no.torteno.tools.gl.DragNode;
import no.torteno.tools.gl.scene.SceneCanvas;
import no.torteno.tools.gl.scene.ShaderNode;
import no.torteno.tools.gl.scene.TransformNode;
import no.torteno.tools.gl.uniform.PickBuffer;
import no.torteno.tools.gl.uniform.Projection;
import no.torteno.tools.gl.uniform.Viewport;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Ray;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.range.Span;
import no.torteno.tools.view.Camera;

import org.jetbrains.annotations.Nullable;

public class PingView {

    SceneCanvas canvas;
    private final TransformNode rotation = new TransformNode();
    private final TransformNode scale = new TransformNode();
    private final TransformNode modelTransform = new TransformNode();
    final ShaderNode shader;
    private final PickBuffer picker = new PickBuffer();
    final ChangeNotifier pickState = new ChangeNotifier();
    private final ChangeNotifier pointerState = new ChangeNotifier();
    private PingMode mode = PingMode.HORIZONTAL;
    private DragNode dragHandler;
    private Camera camera;
    /**
     * The last ping's sector bounds, kept so that setMode can recompute the half-span when the
     * heading changes.
     */
    private Sector sector = SceneGeometry.EMPTY_BOUNDS;
    /**
     * Half the width of the square view; it starts at 0.5 so the first reset has bounds before any
     * ping is set.
     */
    private float halfSpan = 0.5f;
    
    public PingView() {
        String fragShader = ResourceLoader.readText("no/torteno/promus/resources/shaders/promusPing.frag");
        String vertShader = ResourceLoader.readText("no/torteno/promus/resources/shaders/promusPing.vert");
        shader = new ShaderNode(vertShader, fragShader);
    }

    public void initialize(Projection projm, Viewport viewport, GLContext context, Camera camera) {
        this.camera = camera;
        canvas = new SceneCanvas(context, Span.of(-1, 6));
        shader.setProjection(projm);
        shader.setViewport(viewport);
        shader.setPickBuffer(picker);

        // The rotation node is outermost, then the scale and translation node, then the model node
        // holding the shader and the drag node.
        canvas.addChild(rotation);
        rotation.addChild(scale);
        scale.addChild(modelTransform);
        modelTransform.addChild(shader);
        // Drags pick through the same pickPoint that clicks use.
        dragHandler = new DragNode(this::pickPoint);
        modelTransform.addChild(dragHandler);

        // The z translation is 0.5 / sqrt(2), about 0.354.
        scale.setTranslation(new Vector3(-0.5f, 0f, (float) (0.5 / Math.sqrt(2.0))));

        float sDef = 0.0025f;

        // A scene scale of 0.0025 and a range scale of 1 / 0.0025 = 400 multiply to 1, until
        // setData replaces both.
        scale.setScale(sDef);
        shader.setRangeScale(1f / sDef);
        // reset calls setMode, which reads the camera heading and the canvas, so both must be
        // assigned above.
        reset();
        
        // The listeners are attached on the Swing event thread, where Swing components are meant
        // to be changed.
        SwingUtilities.invokeLater(() -> {
            PingListener listener = new PingListener(this, new DragInteractor(dragHandler, canvas));
            canvas.getComponent().addMouseListener(listener);
            canvas.getComponent().addMouseMotionListener(listener);
            canvas.getComponent().addMouseWheelListener(listener);
            canvas.getComponent().addKeyListener(listener);
        });
    }

    public JComponent getComponent() {
        return canvas.getComponent();
    }

    /**
     * This returns the canvas's notifier, not the pickState field; getPickCursor returns that
     * field.
     */
    public ChangeNotifier getPickState() {
        return canvas.getChangeNotifier();
    }

    public void updatePicks(IntBuffer pickBuffer) {
        // picker is the buffer the shader was given in initialize, so the repaint draws with the
        // new picks.
        picker.update(pickBuffer);
        canvas.repaint();
    }

    public void setData(@Nullable Ping data) {
        // A missing ping, configuration or settings only zeroes the range scale; the sector,
        // half-span and scale stay from the last ping.
        if (data == null) {
            hideBeams();
            return;
        }

        EchoConfiguration config = data.getConfigurations().get(EchoConfiguration.class);
        SettingsDatagram existing = data.getSettings();
        if (config == null || existing == null) {
            hideBeams();
            return;
        }

        // Replaces the range scale set in initialize with this ping's range.
        shader.setRangeScale(PingUtils.getRange(data));

        Sector orientedBounds = SceneGeometry.getBoundingBox(data);
        // Stored so that later mode changes use this ping's sector.
        sector = orientedBounds;
        halfSpan = computeHalfSpan(orientedBounds);
        shader.setBounds(
                (float) orientedBounds.lowerEdge, (float) orientedBounds.upperEdge,
                (float) orientedBounds.lowerSectorEdge,
                (float) orientedBounds.upperSectorEdge
        );
        // For example, a spacing of 0.5 with 400 beams gives a scene scale of 1 / 200 = 0.005.
        setBeamSpacing(existing.getBeamSpacing(), PingUtils.getBeamCount(data));
        canvas.setViewBounds(Span.of(-halfSpan, halfSpan), Span.of(-halfSpan, halfSpan));
        canvas.repaint();

    }

    /**
     * The heading is in degrees and the edges are in radians. With a = 360 - heading mod 360 +
     * edge in degrees, the sine argument equals a - 270, so |sin| reaches 1 at a = 0, 180 or 360.
     * Example: heading 90 with edges -45° and 45° gives a from 225 to 315, which crosses none of
     * these, so the result is max(|sin -45°|, |sin 45°|) ≈ 0.707.
     */
    private float sinFactor(Sector orientedBounds) {
        // When the sector angles less the heading (plus 360) cross 180, 0 or 360 degrees, the factor is 1.
        // Otherwise it is the larger absolute sine at the two sector edges.
        if ((360 - camera.getHeading() % 360) + Math.toDegrees(orientedBounds.lowerEdge) < 180
                && (360 - camera.getHeading() % 360) + Math.toDegrees(orientedBounds.upperEdge) >= 180) {
            return 1;
        }

        if ((360 - camera.getHeading() % 360) + Math.toDegrees(orientedBounds.lowerEdge) < 0
                && (360 - camera.getHeading() % 360) + Math.toDegrees(orientedBounds.upperEdge) >= 0) {
            return 1;
        }

        if ((360 - camera.getHeading() % 360) + Math.toDegrees(orientedBounds.lowerEdge) < 360
                && (360 - camera.getHeading() % 360) + Math.toDegrees(orientedBounds.upperEdge) >= 360) {
            return 1;
        }

        return MathUtils.max(
                (float) Math.abs(Math.sin(Math.toRadians(90 - camera.getHeading()) + orientedBounds.lowerEdge)),
                (float) Math.abs(Math.sin(Math.toRadians(90 - camera.getHeading()) + orientedBounds.upperEdge))
        );
    }

    private float sinMargin(Sector orientedBounds) {
        // This is half the heading's own |sin|. At heading 90 it is 0.5 × |sin 0| = 0, so the
        // margin for the sector above is max(0, 0.707 - 0) ≈ 0.707.
        float markSinFactor = 0.5f * (float) Math.abs(Math.sin(Math.toRadians(90 - camera.getHeading())));
        return MathUtils.max(markSinFactor, sinFactor(orientedBounds) - markSinFactor);
    }

    /**
     * This mirrors sinFactor with the same argument a - 270, so |cos| reaches 1 at a = 90 or 270.
     * For heading 90 with edges -45° to 45°, a runs from 225 to 315 and crosses 270, giving 1.
     */
    private float cosFactor(Sector orientedBounds) {
        // When the sector angles less the heading (plus 360) cross 90 or 270 degrees, the factor is 1.
        // Otherwise it is the larger absolute cosine at the two sector edges.
        if ((360 - camera.getHeading() % 360) + Math.toDegrees(orientedBounds.lowerEdge) < 90
                && (360 - camera.getHeading() % 360) + Math.toDegrees(orientedBounds.upperEdge) >= 90) {
            return 1;
        }

        if ((360 - camera.getHeading() % 360) + Math.toDegrees(orientedBounds.lowerEdge) < 270
                && (360 - camera.getHeading() % 360) + Math.toDegrees(orientedBounds.upperEdge) >= 270) {
            return 1;
        }

        return MathUtils.max(
                (float) Math.abs(Math.cos(Math.toRadians(90 - camera.getHeading()) + orientedBounds.lowerEdge)),
                (float) Math.abs(Math.cos(Math.toRadians(90 - camera.getHeading()) + orientedBounds.upperEdge))
        );
    }

    private float cosMargin(Sector orientedBounds) {
        // At heading 90 this is 0.5 × |cos 0| = 0.5, so the margin is max(0.5, 1 - 0.5) = 0.5.
        float markCosFactor = 0.5f * (float) Math.abs(Math.cos(Math.toRadians(90 - camera.getHeading())));
        return MathUtils.max(markCosFactor, cosFactor(orientedBounds) - markCosFactor);
    }

    private float computeHalfSpan(Sector orientedBounds) {
        // In the example, halfSpan = max(0.5, 0.707) ≈ 0.707, so the view spans -0.707 to 0.707 on
        // both axes.
        return MathUtils.max(cosMargin(orientedBounds), sinMargin(orientedBounds));
    }

    public void setBeamSpacing(final float beamSpacing, final int beamCount) {
        // A beam count of -1 hides the beams instead of rescaling.
        if (beamCount != -1) {
            scale.setScale(1f / (beamSpacing * beamCount));
            canvas.repaint();
        } else {
            hideBeams();
        }
    }

    public void hideBeams() {
        // A range scale of zero hides the beams; the scale and bounds from the last ping stay as
        // they were.
        shader.setRangeScale(0f);
        canvas.repaint();
    }

    public TransformNode getScale() {
        return scale;
    }

    public void setMode(PingMode mode) {
        // Each case sets both the shader's plane normal and the rotation from the current heading,
        // so a new heading needs another setMode call, as refreshMode makes.
        switch (mode) {
            case HORIZONTAL ->
                    {
            shader.setPlaneNormal(new Vector3(0, 0, 1));

            Rotation alpha = Rotation.fromAngleAxis(90f - camera.getHeading(), new Vector3(0f, 0f, 1f));
            rotation.setRotation(alpha);
            }
            case ALONG ->
                    {
            // For heading h this equals (sin h, -cos h, 0). ATHWART's normal equals (cos h, sin h,
            // 0), so the two vertical planes are perpendicular at every heading, for example (0,
            // -1, 0) and (1, 0, 0) at heading 0.
            shader.setPlaneNormal(new Vector3(
                (float) -Math.sin(Math.toRadians(-camera.getHeading())),
                (float) (-Math.cos(Math.toRadians(-camera.getHeading()))),
                0
            ));
            
            Rotation angle1 = Rotation.fromAxisAngle(90, new Vector3(0, 1, 0));
            Rotation angle2 = Rotation.fromAxisAngle(90, new Vector3(0, 0, 1));
            Rotation angle3 = Rotation.fromAngleAxis(270f - camera.getHeading(), new Vector3(0, 0, 1));
            
            rotation.setRotation(angle2.multiply(angle1).multiply(angle3));
            }
            case ATHWART ->
                    {
            shader.setPlaneNormal(new Vector3(
                (float) Math.sin(Math.toRadians(90 - camera.getHeading())),
                (float) (Math.cos(Math.toRadians(90 - camera.getHeading()))),
                0
            ));

            Rotation alpha1 = Rotation.fromAxisAngle(-90, new Vector3(1, 0, 0));
            Rotation alpha2 = Rotation.fromAxisAngle(180, new Vector3(0, 1, 0));
            Rotation alpha3 = Rotation.fromAngleAxis(270 - camera.getHeading(), new Vector3(0, 0, 1));
            rotation.setRotation(alpha2.multiply(alpha1).multiply(alpha3));
            }
        }
        
        // Recomputed from the stored sector, because the heading read here may differ from the one
        // used when setData ran.
        halfSpan = computeHalfSpan(sector);
        canvas.setViewBounds(Span.of(-halfSpan, halfSpan), Span.of(-halfSpan, halfSpan));

        this.mode = mode;
        // Fires on every mode change, including those made through reset and refreshMode.
        pickState.fireChanged();
        canvas.repaint();
    }

    public void refreshMode() {
        setMode(mode);
    }

    public void setCenter(Vector3 pickPoint) {
        shader.setCenter(pickPoint);
        // Recentering fires pointerState, which getAngleState returns, not pickState.
        pointerState.fireChanged();
        canvas.repaint();
    }

    public void resetTransform() {
        shader.resetOffset();
        pickState.fireChanged();
        canvas.repaint();
    }

    public ShaderNode getShader() {
        return shader;
    }

    public ChangeNotifier getPickCursor() {
        return pickState;
    }

    public PingMode getMode() {
        return mode;
    }

    public ChangeNotifier getAngleState() {
        return pointerState;
    }

    public DragNode getDragHandler() {
        return dragHandler;
    }

    public void reset() {
        shader.resetView();
        canvas.setViewBounds(Span.of(-halfSpan, halfSpan), Span.of(-halfSpan, halfSpan));
        // setMode recomputes halfSpan and sets the view bounds again, so the bounds set above last
        // only until then.
        setMode(mode);
    }

    public Vector3 pickPoint(Point screenPoint) {
        // Returns whatever the shader's pick gives; PingListener treats (-1, -1, -1) as "nothing
        // hit".
        Ray ray = canvas.getRay(screenPoint);
        return shader.pick(ray);
    }
    
    public float getAspectRatio() {
        // For example, a pixel scale of 0.01 over a scene scale of 0.0025 gives 4.
        return canvas.getPixelScale() / scale.getScale();
    }
}
