/*
 * Builds a 3D survey display from one shared ping model, a chain of scene transforms and six
 * drawable layers. In updateData the model receives the selected ping and its projector, then
 * masks built by buildState from the four mask flags and the model's own ping range. The view and
 * projection nodes are replaced from that projector. When the ping has a beam configuration, the
 * model node is compensated for the replaced transforms. Selection and display-setting changes
 * lead to updateData, while result and transducer changes only re-upload masks and repaint the
 * cached panels.
 */
package no.torteno.prombe.lsss.ping2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import no.torteno.korona.data.model.PingData;
import no.torteno.korona.data.model.sonar.beam.BeamConfiguration;
import no.torteno.korona.data.util.projection.Projector;
import no.torteno.korona.settings.DisplaySettings;
import no.torteno.lsss.display.DisplayContext;
import no.torteno.lsss.display.DisplayModule;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.context.Transform;
import no.torteno.tools.events.InputRegistry;
import no.torteno.tools.gui.InstanceCache;
import no.torteno.tools.math.linear.Matrix4;
import no.torteno.tools.math.linear.Vector3;
import no.torteno.tools.parameters.BooleanParameter;
import no.torteno.tools.parameters.IntParameter;
import no.torteno.tools.parameters.LabelParameter;
import no.torteno.tools.parameters.Parameter;
import no.torteno.tools.parameters.ParameterKey;
import no.torteno.tools.parameters.ParameterProvider;
import no.torteno.tools.parameters.SeparatorParameter;
import no.torteno.tools.parameters.ValueConstraints;
import no.torteno.tools.parameters.ValueUnit;
import no.torteno.tools.scene.graph.SceneCanvas;
import no.torteno.tools.scene.graph.SceneNode;

public class SurveyLayer extends DisplayModule implements ParameterProvider {

    /**
     * Zoom limits handed to the scene canvas.
     */
    private static final float MIN_ZOOM = 5.0f;
    private static final float MAX_ZOOM = 3000.0f;

    /**
     * Each panel this supplier builds is tied to this layer; calling forEach on the cache is how
     * panels get repainted after any change.
     */
    final InstanceCache<SurveyPanel> panelCache = new InstanceCache<>(() -> new SurveyPanel(this));
    private final PrombeEngine engine;
    // Geometry model of the pings shown by the views below
    final PingVolume lineModel;

    // User settings for the number of pings displayed
    public IntParameter lineLengthParameter = new LineLengthParameter(this,
            new ParameterKey("SurveyLineLength", "Survey line half-length"),
            150,
            ValueUnit.COUNT,
            "Half-length (in number of pings) of the survey line placed around the current ping",
            ValueConstraints.atLeast(0));
    /**
     * Its value sets the model's capacity in the constructor and again on each change; the
     * constraint keeps it at 1 or more.
     */
    public IntParameter maxPingParameter = new MaxPingParameter(this,
            new ParameterKey("MaxPingCount", "Maximum ping count"),
            20,
            ValueUnit.COUNT,
            "Maximum number of pings to visualize simultaneously",
            ValueConstraints.atLeast(1));


    /**
     * buildState reads each mask flag. A change re-uploads the masks on a later run without
     * reloading the ping.
     */
    public BooleanParameter schoolMaskParameter = new MaskParameter(this,
            new ParameterKey("SchoolMask", "School mask"),
            false, "Mask schools");

    public BooleanParameter blindZoneMaskParameter = new MaskParameter(this,
            new ParameterKey("BlindZoneMask", "Blind zone mask"),
            false, "Mask blind zone");
    public BooleanParameter belowBottomMaskParameter = new MaskParameter(this,
            new ParameterKey("BelowBottomMask", "Below bottom mask"),
            false, "Mask below bottom");
    public BooleanParameter invertMaskParameter = new MaskParameter(this,
            new ParameterKey("InvertMask", "Invert mask"),
            false, "Invert the visibility mask");

    /**
     * The six drawables; in this class they are used only to collect their visibility toggles.
     */
    private final List<PingViewBase> layers;

    // Scene graph: canvas -> model -> view -> projection -> screen
    private final SceneCanvas viewTransform = new SceneCanvas(null);
    private final SceneNode modelMatrix = new SceneNode();
    private final SceneNode viewMatrix = new SceneNode();
    private final SceneNode projectionMatrix = new SceneNode();
    private final SceneNode screenMatrix = new SceneNode();

    /**
     * Scene point derived by updateTransform; resetView shifts the model by cameraOffset minus
     * this point.
     */
    private Vector3 origin = Vector3.ZERO;

    private final PingView pingView;

    /**
     * Initial model translation of 500 units along negative z.
     */
    private final Vector3 cameraOffset = new Vector3(0.0F, 0.0F, -500.0F);

    public SurveyLayer(DisplayContext context) {
        super(context);
        engine = ((PrombePlugin) getPlugin(PrombePlugin.class)).getEngine();
        DisplaySettings display = getApplication().getSettings().getDisplaySettings();
        // Create a single ping model for all the views
        lineModel = new PingVolume(engine.getGeometry(), display);
        // Field initialisers run before this body, so the max-ping parameter already holds its
        // default of 20 here.
        lineModel.setCapacity(maxPingParameter.getValue());

        // Create the various drawables
        SurveyLineLayer lineLayer = new SurveyLineLayer(this);
        BoundingBoxLayer boundsLayer = new BoundingBoxLayer(this);
        // The ping view is given the bounding-box layer directly and is kept in a field for later
        // header and visibility updates.
        pingView = new PingView(this, lineModel, engine.getGeometry(), display, boundsLayer);
        BottomLayer bottomLayer = new BottomLayer(this, lineModel);
        SchoolBoxesLayer boxesLayer = new SchoolBoxesLayer(this);
        MousePositionLayer mouseLayer = new MousePositionLayer(this);

        // The order here does not decide the toggle order, because the toggles are sorted by
        // display name.
        layers = Arrays.asList(lineLayer, boundsLayer, pingView, bottomLayer, boxesLayer, mouseLayer);

        // Chain the transforms
        viewTransform.setZoomLimits(MIN_ZOOM, MAX_ZOOM);
        // The chain nests model, view, projection and screen. The drawables below attach to the
        // model node as siblings of the view node.
        viewTransform.setRoot(modelMatrix);
        modelMatrix.addChild(viewMatrix);
        viewMatrix.addChild(projectionMatrix);
        projectionMatrix.addChild(screenMatrix);

        // Attach each drawable below the model transform
        modelMatrix.addChild(lineLayer.getNode());
        modelMatrix.addChild(pingView.getNode());
        modelMatrix.addChild(boundsLayer.getNode());
        modelMatrix.addChild(bottomLayer.getNode());
        modelMatrix.addChild(boxesLayer.getNode());
        modelMatrix.addChild(mouseLayer.getNode());

        // The camera offset is applied before the first origin is computed.
        modelMatrix.translate(cameraOffset);
        // Computes the initial origin from the zero point carried through the starting transforms.
        updateTransform(origin);
    }

    protected InstanceCache<SurveyPanel> getPanelCache() {
        return panelCache;
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        // Builds a new list on each call: line length and max pings, a separator and a label, the
        // layer toggles sorted by name, then a second separator and label with the four mask
        // flags.
        List<Parameter<?>> list = new ArrayList<>();
        list.add(lineLengthParameter);
        list.add(maxPingParameter);
        list.add(SeparatorParameter.create());
        list.add(new LabelParameter("Display nodes"));
        list.addAll(getDisplayParameters());
        list.add(SeparatorParameter.create());
        list.add(new LabelParameter("Data masking"));
        list.add(schoolMaskParameter);
        list.add(blindZoneMaskParameter);
        list.add(belowBottomMaskParameter);
        list.add(invertMaskParameter);
        return list;
    }

    List<BooleanParameter> getDisplayParameters() {
        // Each layer's view field is its visibility toggle. Sorting by display name gives the
        // parameter list and the panel menus the same order.
        return layers.stream().map(l -> l.view)
                .sorted(Comparator.comparing(Parameter::getDisplayName))
                .collect(Collectors.toList());
    }

    protected void registerInputs(InputRegistry hub) {
        // A newly selected ping reloads the whole model.
        hub.subscribe(engine.getSampleSelector().getSelection(),
                listener(this::updateData));
        DisplaySettings display = getApplication().getSettings().getDisplaySettings();
        hub.subscribe(display.getChanges(),
                listener(() -> {
                    // Header settings are passed to the ping view first, and only then is the data
                    // reloaded.
                    pingView.applyHeader(display);
                    updateData();
                }));
        // New school results and transducer changes only rebuild masks over the loaded pings and
        // repaint; the ping is not reloaded.
        hub.subscribe(engine.getResultSink().getVersion(),
                listener(() -> {
                    lineModel.uploadMasks(buildState());
                    panelCache.forEach(SurveyPanel::refreshCanvas);
                }));
        hub.subscribe(engine.getTransducerSettings().parameters.getChanges(),
                listener(() -> {
                    lineModel.uploadMasks(buildState());
                    panelCache.forEach(SurveyPanel::refreshCanvas);
                }));
    }

    @Override
    protected void update() {
        updateData();
    }

    /**
     * Reloads the current ping. With no ping selected, only the panels are repainted.
     */
    final void updateData() {
        PingData section = engine.getSampleSelector().getCurrent();
        if (section != null) {
            // One projector, built from the engine geometry and the ping's transducer, drives both
            // the model load and the new transforms.
            Projector projector = new Transform(engine.getGeometry(), section.getHeader().getTransducer()).getProvider();
            lineModel.setPing(section, projector);
            // Update visibility mask and nodes
            lineModel.uploadMasks(buildState());
            pingView.updateVisibility();

            Matrix4 volume = projector.getVolumeTransform(section);

            // The old view and projection transforms are kept for the model compensation below.
            Matrix4 previousZToXY = viewMatrix.getTransform();
            viewMatrix.setTransform(volume);
            Matrix4 previousXYToClip = projectionMatrix.getTransform();
            Matrix4 xyToClip = projector.getClipTransform(section);
            // The projection becomes the inverse of the volume times the clip transform, so view
            // followed by projection equals the projector's clip transform.
            projectionMatrix.setTransform(volume.inverted().multiply(xyToClip));

            BeamConfiguration sampleInfo = section.getBeamConfiguration();
            // Without a beam configuration the screen transform, origin and model transform keep
            // their previous values.
            if (sampleInfo != null) {
                Matrix4 shrinkXYToClip = screenMatrix.getTransform();
                Matrix4 beamToXY = Transform.beamTransform(sampleInfo);
                screenMatrix.setTransform(beamToXY);

                // The origin becomes the zero point carried through the new screen, projection and
                // view transforms.
                updateTransform(Vector3.ZERO);

                // Compensate the model transform for the replaced view, projection and screen transforms
                modelMatrix.setTransform(modelMatrix.getTransform()
                        .multiply(previousZToXY)
                        .multiply(previousXYToClip)
                        .multiply(shrinkXYToClip)
                        .multiply(screenMatrix.getTransform().inverted())
                        .multiply(projectionMatrix.getTransform().inverted())
                        .multiply(volume.inverted()));
            }
        }
        panelCache.forEach(SurveyPanel::refreshCanvas);
    }

    /**
     * Takes a snapshot of the four mask flags and the model's ping range start and end; a later
     * flag change needs a fresh call.
     */
    final MaskSource buildState() {
        return new SurveyMaskProvider(engine,
                schoolMaskParameter.getValue(),
                blindZoneMaskParameter.getValue(),
                belowBottomMaskParameter.getValue(),
                invertMaskParameter.getValue(),
                lineModel.getPingRange().getStart(),
                lineModel.getPingRange().getEnd());
    }

    SceneCanvas getCanvas() {
        return viewTransform;
    }

    SceneNode getScene() {
        return modelMatrix;
    }

    Vector3 getOrigin() {
        return origin;
    }

    private void updateTransform(Vector3 point) {
        Matrix4 shrinkXYToClip = screenMatrix.getTransform();
        Matrix4 xyToClip = projectionMatrix.getTransform();
        // Map the point through screen, projection and view transforms
        origin = viewMatrix.getTransform().transformPoint(xyToClip.transformPoint(shrinkXYToClip.transformPoint(point)));
    }

    /**
     * Resets the model transform to a pure translation by cameraOffset minus origin; it does not
     * request a repaint.
     */
    void resetView() {
        Matrix4 model = modelMatrix.getTransform();
        model.setIdentity();
        model.translate(cameraOffset.minus(origin));
    }

    PrombeEngine getEngine() {
        return engine;
    }
}
