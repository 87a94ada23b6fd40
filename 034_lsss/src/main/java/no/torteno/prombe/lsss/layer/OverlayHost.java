/*
 * A panel module that shows the pings around the current one as a 3D scene. One PingSource feeds
 * six overlay blocks whose renderers hang under a single model transform, inside a perspective
 * view. The constructor builds the source, the blocks and the scene graph, then places the model
 * with resetViewpoint. registerBindings ties the selection, the module's parameters and the
 * engine's signals to updateData, updateMasks and the ping layer's refresh methods, and then loads
 * once. Masks are always uploaded after a load, because they need the ping range of that load.
 */
package no.torteno.prombe.lsss.layer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JFrame;

import no.torteno.korona.data.ping.Ping;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.ModulePanel;
import no.torteno.lsss.gui.PanelModule;
import no.torteno.prombe.lsss.PrombeApp;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.core.EngineGeometry;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.FloatParameter;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.LabelParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.SeparatorParameter;
import no.torteno.tools.param.Unit;
import no.torteno.tools.param.Validators;
import no.torteno.tools.param.ValueParameter;
import no.torteno.tools.param.gui.ParameterDialog;
import no.torteno.tools.param.gui.ParameterEditor;
import no.torteno.tools.render.scene.PerspectiveCamera;
import no.torteno.tools.render.scene.TransformNode;
import no.torteno.tools.ui.LazyView;

/**
 * Display module that shows the current ping and its neighbours as a 3D scene. All overlays share
 * one PingSource and one view.
 */
public final class OverlayHost extends PanelModule {

    /**
     * Zoom bounds for the view: the nearest and farthest eye distances drawn. They are applied
     * once, in the constructor.
     */
    private static final float MIN_ZOOM = 5.0f;
    private static final float MAX_ZOOM = 3000.0f;
    /**
     * The turn of the default viewpoint, looking north along a track sailed north: east to the
     * screen's right, up to its top.
     */
    private static final Rotation FACING = Rotation.fromAxisAngle(-90, new Vector3(1, 0, 0));

    /**
     * The ViewPanel is created only on the first getPanels call.
     */
    private final LazyView<ViewPanel> panelCache = new LazyView<>(() -> new ViewPanel(this));
    private final PrombeEngine engine;
    // Geometry model of the pings shown by the overlays below
    private final PingSource lineModel;

    // User settings for the number of pings displayed
    public final IntParameter lineLengthParameter = new IntParameter(
            new ParameterName("SurveyLineLength", "Survey line half-length"),
            150,
            Unit.COUNT,
            "Half-length (in number of pings) of the survey line placed around the current ping",
            Validators.atLeast(0));
    /**
     * Must be at least 1. The value sets the PingSource window at construction and again on every
     * change.
     */
    public final IntParameter maxPingParameter = new IntParameter(
            new ParameterName("MaxPingCount", "Maximum ping count"),
            20,
            Unit.COUNT,
            "Maximum number of pings to visualize simultaneously",
            Validators.atLeast(1));

    /**
     * buildState reads all four mask flags. Changing any one of them rebuilds and uploads the
     * masks.
     */
    public final BooleanParameter schoolMaskParameter = new BooleanParameter(
            new ParameterName("SchoolMask", "School mask"), false, "Mask schools");
    public final BooleanParameter blindZoneMaskParameter = new BooleanParameter(
            new ParameterName("BlindZoneMask", "Blind zone mask"), false, "Mask blind zone");
    public final BooleanParameter belowBottomMaskParameter = new BooleanParameter(
            new ParameterName("BelowBottomMask", "Below bottom mask"), false, "Mask below bottom");
    public final BooleanParameter invertMaskParameter = new BooleanParameter(
            new ParameterName("InvertMask", "Invert mask"), false, "Invert the visibility mask");

    /**
     * Opacity of the volume, 0 to 1: the colour texture's alpha is scaled by it.
     */
    final FloatParameter opacityParameter = new FloatParameter(
            new ParameterName("Opacity", "Opacity"), 1.0f, Unit.NONE,
            "Opacity of the ping volume", Validators.between(0.0f, 1.0f));

    /**
     * Fixed-size list. It also supplies the display toggles, which are sorted by name.
     */
    private final List<OverlayBlock> layers;
    /**
     * Kept as a field because registerBindings sends colour, opacity and extent changes straight
     * to it.
     */
    private final PingLayer pingView;

    // Scene graph: view -> model transform (the camera) -> overlays
    private final PerspectiveCamera view = new PerspectiveCamera(null);
    /**
     * Every overlay hangs below this node, so setting its transform turns and moves the whole
     * model at once.
     */
    private final TransformNode camera = new TransformNode();

    /**
     * The rotation centre: the current ping's origin in scene coordinates.
     */
    private Vector3 origin = Vector3.ORIGIN;

    /**
     * Starting translation of the model. resetViewpoint applies it again, shifted by the current
     * origin.
     */
    private final Vector3 cameraOffset = new Vector3(0.0F, 0.0F, -500.0F);

    /**
     * Order matters: lineModel must exist before the overlays that take it.
     */
    public OverlayHost(PrombeApp app, OverlayContext<?> context) {
        super(app, context);
        engine = app.getEngine();
        // Create a single ping model for all the overlays
        lineModel = new PingSource(engine);
        // The window is set here once. After that, the parameter's listener keeps it in step.
        lineModel.setWindowSize(maxPingParameter.getInt());

        // Create the various drawables
        SurveyLineLayer lineLayer = new SurveyLineLayer(this);
        // Built before pingView because PingLayer is given it.
        BoundingBox boundsLayer = new BoundingBox(this);
        pingView = new PingLayer(this, lineModel, engine.getSession(), boundsLayer);
        BottomBlock bottomLayer = new BottomBlock(this, lineModel);
        SchoolBoundingBoxLayer boxesLayer = new SchoolBoundingBoxLayer(this);
        MousePosition mouseLayer = new MousePosition(this);

        // List.of gives a fixed list. This order is the order of the renderers under the camera;
        // getOverlays sorts only the toggles.
        layers = List.of(lineLayer, boundsLayer, pingView, bottomLayer, boxesLayer, mouseLayer);

        // The zoom bounds become the near and far clip planes, so geometry closer than 5 or
        // farther than 3000 is not drawn.
        view.setClipPlanes(MIN_ZOOM, MAX_ZOOM);
        // Attach each drawable below the model transform
        view.getRoot().add(camera);
        layers.forEach(layer -> camera.add(layer.getRenderer()));

        // origin is still the zero vector here, so the first translation is exactly cameraOffset,
        // (0, 0, -500), and the model is turned by FACING.
        resetViewpoint();
    }

    @Override
    public LazyView<? extends ModulePanel> getPanels() {
        return panelCache;
    }

    /**
     * A new list is built on every call. Its order sets the layout: line length and ping count,
     * then the display toggles, then the mask flags.
     */
    @Override
    public List<? extends Parameter<?>> getParameters() {
        List<Parameter<?>> list = new ArrayList<>();
        list.add(lineLengthParameter);
        list.add(maxPingParameter);
        list.add(opacityParameter);
        list.add(SeparatorParameter.line());
        list.add(new LabelParameter(new ParameterName("Display nodes")));
        // The overlay toggles sit between the "Display nodes" label and the masking section.
        list.addAll(getOverlays());
        list.add(SeparatorParameter.line());
        list.add(new LabelParameter(new ParameterName("Data masking")));
        list.add(schoolMaskParameter);
        list.add(blindZoneMaskParameter);
        list.add(belowBottomMaskParameter);
        list.add(invertMaskParameter);
        return list;
    }

    /**
     * One toggle per overlay, sorted by name, so the settings list and the panel menu show the
     * same order.
     */
    List<BooleanParameter> getOverlays() {
        return layers.stream().map(l -> l.option)
                .sorted(Comparator.comparing(Parameter::getName))
                .toList();
    }

    /**
     * A selection change reloads the pings. Mask flag, school and transducer changes only rebuild
     * the masks; colour changes rebuild the volume's colours.
     */
    @Override
    protected void registerBindings(ListenerRegistry hub) {
        // Any selection change reloads the window around the newly selected ping.
        hub.register(this::updateData, engine.getPingTracker().getSelection());
        hub.register(() -> {
            // The size is set before updateData because load reads windowSize. Example: a value of
            // 20 visits the indices from center-10 to center+10.
            lineModel.setWindowSize(maxPingParameter.getInt());
            updateData();
        }, maxPingParameter);
        hub.register(this::updateMasks, schoolMaskParameter, blindZoneMaskParameter, belowBottomMaskParameter,
                invertMaskParameter, engine.getSchoolRegistry().getChangeSignal(),
                engine.getTransducerSettings().getListener());
        // These changes refresh only the ping layer's visibility; the uploaded volume is not
        // rebuilt here.
        hub.register(pingView::updateVisibility, engine.getViewSettings().getColorScale().changes(), opacityParameter);
        // lineModel fires after each volume upload and after each mask upload, so the extents
        // follow both.
        hub.register(pingView::updateExtents, lineModel.changes());
        // Loads the current ping once, so the scene is filled before the first selection change.
        updateData();
    }

    /**
     * With no current ping the model and transforms stay unchanged, but the view is still asked
     * to repaint.
     */
    void updateData() {
        Ping section = engine.getPingTracker().getCurrent();
        if (section != null) {
            // The geometry is built around the current ping's position, and its projection places
            // every ping of the window.
            EngineGeometry geometry = new EngineGeometry(engine.getSession(), section.getPosition());
            // The pings must be set first, because buildState reads the ping range from lineModel.
            lineModel.load(section, geometry.getProjection());
            // Uses the ping range this load just set.
            lineModel.uploadMasks(buildState());
            // The rotation centre follows the current ping.
            origin = lineModel.getColumn().getBase().transform().transformPoint(Vector3.ORIGIN);
        }
        // Runs even when no ping is selected.
        view.repaint();
    }

    /**
     * The pings stay as loaded; only the masks are rebuilt for the same window, with the current
     * flags.
     */
    private void updateMasks() {
        lineModel.uploadMasks(buildState());
        view.repaint();
    }

    /**
     * Captures the four mask flags and the model's current ping range. It must be rebuilt after
     * either of them changes.
     */
    SegmentFactory buildState() {
        return new MaskBuilder(engine,
                schoolMaskParameter.getValue(),
                blindZoneMaskParameter.getValue(),
                belowBottomMaskParameter.getValue(),
                invertMaskParameter.getValue(),
                lineModel.getFirstPing(),
                lineModel.getLastPing());
    }

    PerspectiveCamera getView() {
        return view;
    }

    /**
     * The model transform the mouse turns and moves.
     */
    TransformNode getCamera() {
        return camera;
    }

    /**
     * Updated only by updateData, so it stays at the previous ping while no ping is selected.
     */
    Vector3 getCenter() {
        return origin;
    }

    /**
     * Resets the model: turned to the default viewpoint, then translated by the camera offset minus
     * the turned origin. For example, origin (10, 0, 0) gives a translation of (-10, 0, -500).
     */
    void resetViewpoint() {
        camera.setTransform(new Transform(cameraOffset.subtract(FACING.rotate(origin)), FACING));
        view.repaint();
    }

    /**
     * Opens the module's settings in a dialog over the main window.
     */
    void editSettings() {
        // Only ValueParameter entries reach the editor; the other list entries are dropped.
        List<? extends ValueParameter<?>> values = getParameters().stream()
                .filter(ValueParameter.class::isInstance).map(p -> (ValueParameter<?>) p).toList();
        // The dialog is owned by the main window of the host's GUI.
        new ParameterDialog(getApplication().getGui().getFrame(), "PROMBE 3D", this)
                .content(new ParameterEditor(values).getEditorComponent()).show();
    }

    /**
     * The main window, whose drop handling the view's panel shares; null without a window.
     */
    JFrame getMainFrame() {
        // Any frame that is not a JFrame also gives null.
        return getApplication().getGui().getFrame() instanceof JFrame frame ? frame : null;
    }

    PrombeEngine getEngine() {
        return engine;
    }
}
