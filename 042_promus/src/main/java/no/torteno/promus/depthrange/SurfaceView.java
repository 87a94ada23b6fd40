/*
 * View module that shows pings in a 3D scene. The constructor builds the scene on the UI thread
 * and sets fixed node transforms and a starting camera. start reads the EchoConfiguration and
 * caches the sine and cosine of half its angular range, so it must run before pings arrive.
 * processPing then places the arm node, camera and shader range for each non-empty ping and
 * uploads its value grid and bottom mask as textures. One ColorScale serves two uses: toUnit maps
 * ping values into the texture range, and its colormap fills the scene's colour table. setSource
 * swaps that scale and its change listener.
 */
package no.torteno.promus.depthrange;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.swing.JComponent;

import no.torteno.korona.color.ColorScaleProvider;
import no.torteno.korona.color.Colormap;
import no.torteno.korona.color.scale.ColorScale;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.computation.ViewModule;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.util.PingUtils;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.ping.GridBuffers;
import no.torteno.promus.ping.NoOpMask;
import no.torteno.promus.ping.PromusViewer;
import no.torteno.promus.ping.SceneGeometry;
import no.torteno.promus.ping.Sector;
import no.torteno.tools.gl.shader.SceneNode;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.texture.ByteTexture3D;
import no.torteno.tools.texture.FloatTexture3D;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.ui.Dialogs;

import org.jetbrains.annotations.Nullable;

public class SurfaceView extends SimplePingModule implements ViewModule {

    /**
     * Colour table of 1024 ints that the colormap fills in place; the same buffer is sent to the
     * scene on every update.
     */
    private final IntBuffer pixelBuffer = IntBuffer.allocate(1024);
    private final PromusViewer scene = new PromusViewer();
    private EchoConfiguration echo;

    /**
     * When true, processPing passes each non-empty ping to the scene's track data, whether or not
     * a grid was built.
     */
    public final BooleanParameter showBottomAsSurface = new BooleanParameter(new ParameterName("ShowBottomAsSurface"), true, "Show detected bottom as surface");

    private final FloatTexture3D gridAccumulator = new FloatTexture3D();
    private final ByteTexture3D bottomMask = new ByteTexture3D();

    /**
     * Default scale from -70 to -30 with no colormap, so updateBuffer sends no table until
     * setSource supplies a scale that has one.
     */
    private ColorScale colorScale = new ColorScale(null, FloatInterval.of(-70f, -30f));
    private final Runnable repaintListener;
    /**
     * These stay 0 when no EchoConfiguration is found, so each ping's camera then lands at the
     * origin.
     */
    private float cosHalfAngle;
    private float sinHalfAngle;

    public SurfaceView() {
        // Scene setup runs on the UI thread, and is done before the lines below, and binds the two
        // textures that process later fills.
        Dialogs.invokeAndWait(() -> {
            scene.initialize(gridAccumulator, bottomMask, null);
        });

        // A 180° turn about x, which flips the y and z axes of the forearm node.
        Rotation steering = Rotation.fromAxisAngle(180.0, new Vector3(1, 0, 0));
        Transform steeringTransform = new Transform(Vector3.ORIGIN, steering);
        scene.getForearmNode().setTransform(steeringTransform);

        Rotation toolFrame = new Rotation(new Vector3(0, -1, 0), new Vector3(-1, 0, 0), new Vector3(0, 0, -1));
        Transform toolTransform = new Transform(new Vector3(0, 0, 5), toolFrame);

        scene.getToolNode().setTransform(toolTransform);
        scene.setForceRedraw(true);

        // Starting camera; the first ping with records replaces it.
        Vector3 cameraPosition = new Vector3(200.0f, 0, -100.0f);
        scene.updateCameraPosition(cameraPosition);

        // The method reference is stored once so the same object can later be passed to
        // removeListener. A new this::updateBuffer is not guaranteed to equal it.
        this.repaintListener = this::updateBuffer;
    }

    private void updateBuffer() {
        // A colormap fills the 1024-entry color table sent to the scene. Without one the previous
        // colors stay.
        Colormap colormap = colorScale.getColorMap();
        if (colormap != null) {
            colormap.fill(pixelBuffer.array(), false);
            scene.setColorTable(pixelBuffer);
        }
    }

    public void addItem(SceneNode item) {
        scene.getToolNode().addChild(item);
    }

    public void removeItem(SceneNode item) {
        scene.getToolNode().removeChild(item);
    }

    public void addOverlay(SceneNode overlay) {
        scene.getPivotNode().addChild(overlay);
    }

    public void removeOverlay(SceneNode overlay) {
        scene.getPivotNode().removeChild(overlay);
    }

    public JComponent getComponent() {
        return scene.getComponent();
    }

    /** The 3D scene the pings are shown in. */
    public PromusViewer getScene() {
        return scene;
    }

    @Override
    public void refreshView() {
        scene.updateProjection();
    }

    public void setSource(@Nullable ColorScaleProvider source) {
        // The old scale is detached first. With a null source the old scale stays in use without a
        // listener, and its table is still pushed below.
        this.colorScale.changes().removeListener(repaintListener);

        if (source != null) {
            this.colorScale = source.getColorScale();
            // Range and colormap changes come through the one signal.
            this.colorScale.changes().addListener(repaintListener);
        }
        updateBuffer();
    }

    @Override
    protected void start() {
        echo = getDataContext().getSetup().getComponent(EchoConfiguration.class);
        if (echo != null) {
            // Half of the echo's angular range. For example, a range of 1.0 rad gives cos 0.878
            // and sin 0.479.
            cosHalfAngle = (float) Math.cos(echo.getRangeRad() * 0.5);
            sinHalfAngle = (float) Math.sin(echo.getRangeRad() * 0.5);
        }
    }

    protected void processPing(Ping dataRecord) {
        if (!dataRecord.getRecords().isEmpty()) {
            PingTransform pro = new PingTransform(dataRecord);
            Transform vesselTransform = pro.getTransform(dataRecord);
            Transform steeringTransform = pro.getSteeringTransform(dataRecord);
            // The arm node gets the inverse of the steering transform multiplied by the vessel
            // transform.
            scene.getArmNode().setTransform(steeringTransform.invert().multiply(vesselTransform));

            float range = PingUtils.getMaxRange(dataRecord);
            // The volume is drawn out to the ping's range (none while it is 0).
            scene.getShader().setMaxRange(range);
            // The camera sits half the range out along the half-angle. For example, range 100 with
            // cos = sin = 0.707 gives (35.4, 0, -35.4).
            Vector3 cameraPosition = new Vector3(range * 0.5f * cosHalfAngle, 0, -range * 0.5f * sinHalfAngle);
            scene.updateCameraPosition(cameraPosition);

            int rows = PingUtils.getRowCount(dataRecord);
            // With no rows or no EchoConfiguration, a one-value, zero-column texture replaces the old data.
            if (rows > 0 && echo != null) {
                int columns = PingUtils.getColumnCount(dataRecord);
                // Values pass through colorScale::toUnit when the grid is built, so a later change
                // of range only affects textures from later pings.
                FloatBuffer gridBuffer = GridBuffers.buildFloatGrid(echo, dataRecord, rows, colorScale::toUnit, new NoOpMask(), columns);
                // The grid and mask take the same dimensions, so each mask cell lines up with a
                // grid cell.
                gridAccumulator.setData(gridBuffer, echo.getSectorSize(), echo.getRowCount(), rows, columns);
                ByteBuffer maskBuffer = GridBuffers.buildByteMask(echo, dataRecord, rows, new NoOpMask(), columns);
                bottomMask.setData(maskBuffer, echo.getSectorSize(), echo.getRowCount(), rows, columns);
                // The grid holds values placed in the colour range, so the threshold is placed there too.
                scene.getShader().setThreshold(colorScale.toUnit(PingUtils.getThreshold(dataRecord)));
                Sector boundingBox = SceneGeometry.getBoundingBox(dataRecord);
                scene.getShader().setBounds((float) boundingBox.lowerEdge, (float) boundingBox.upperEdge, (float) boundingBox.lowerSectorEdge, (float) boundingBox.upperSectorEdge);
                scene.setAngle(PingUtils.getAngle(dataRecord));
            } else {
                gridAccumulator.setData(FloatBuffer.wrap(new float[1]), 1, 1, 1, 0);
            }

            // This runs even when no grid was built, and echo is passed as it is, possibly null.
            if (showBottomAsSurface.getValue()) {
                scene.applyTrackData(echo, dataRecord);
            }
        }
    }

}
