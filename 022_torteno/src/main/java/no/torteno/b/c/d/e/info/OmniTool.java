/*
 * Panel module that ties a Profos session's playback, school registry and scene into an
 * interactive map view. The constructor gathers the shared models, creates the pan, select and
 * edit tools and the scene's layers, and builds one visibility checkbox per layer;
 * registerBindings then keeps the application's shared viewport in step with the scene and swaps
 * the active tool when the working mode changes. The view panel is built lazily and reads the
 * package-visible fields directly, while its mouse and key handlers route events to currentTool.
 */
package no.torteno.b.c.d.e.info;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.ModulePanel;
import no.torteno.lsss.gui.PanelModule;
import no.torteno.profos.model.EchoType;
import no.torteno.playback.PlaybackModel;
import no.torteno.omni.node.PingCanvas;
import no.torteno.omni.node.shape.OmniScene;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.profos.core.ProfosSession;
import no.torteno.echo.view.export.HighlightLayer2;
import no.torteno.echo.view.export.MapTool;
import no.torteno.echo.view.export.OverlayLayer;
import no.torteno.echo.view.export.PanTool;
import no.torteno.echo.view.export.RectangleSelectTool;
import no.torteno.echo.view.export.SelectionTool;
import no.torteno.echo.view.export.ViewContext;
import no.torteno.omni.plugin.view.tool.WorkingMode;
import no.torteno.school.SchoolRegistry;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.ChoiceParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.LabelParameter;
import no.torteno.tools.ui.LazyView;
import no.torteno.tools.swing.SwingListeners;
import no.torteno.tools.swing.SwingSupport;

import org.jspecify.annotations.Nullable;

public final class OmniTool extends PanelModule implements ViewContext {

    /**
     * The view is created on first access, so the panel and its listeners exist only once
     * something asks for it.
     */
    private final LazyView<ViewPanel> viewHolder =
        new LazyView<>(() -> new ViewPanel(this));
    final ProfosSession session;
    final PlaybackModel playback;
    final SchoolRegistry schools;
    final OmniScene scene;
    private final MousePositionNode mousePositionNode;
    private final PanTool panTool;
    private final RectangleSelectTool selectTool;
    private final SelectionTool editTool;
    /**
     * Tool that receives every forwarded mouse and key event; only the constructor and switchMode
     * assign it, starting with the pan tool.
     */
    MapTool currentTool;
    /**
     * Last viewport handed in through setViewport; null until then or when a null viewport is
     * passed.
     */
    private @Nullable Rectangle2D visibleBounds;
    private final ChoiceParameter<EchoType> beamDataType =
        new ChoiceParameter<>(new ParameterName("BeamDataType", "Beam data"),
            EchoType.Sv, EchoType.values());
    /**
     * One checkbox per scene layer, sorted by label at the end of the constructor.
     */
    private final List<BooleanParameter> overlays =
        new ArrayList<>();
    public final ChoiceParameter<WorkingMode> workingMode = new ChoiceParameter<>(
        new ParameterName("WorkingMode", "Working mode"), WorkingMode.PAN,
        WorkingMode.values(), "Change by typing Tab or Shift + Tab");

    public OmniTool(OverlayContext<ProfosPlugin> wrapper) {
        super(wrapper);
        session = wrapper.getPlugin().getProfosData();
        playback = session.getPlayback();
        schools = session.getOmniStore();
        scene = playback.getOmniScene();
        // Binds the loader's echo type to this choice.
        SwingSupport.bind(playback.getLoader().getEchoType(), beamDataType);
        panTool = new PanTool(this);
        selectTool = new SelectTool(this);
        editTool = new SelectionTool(this);
        // Must be set before the view panel is built, since ViewPanel activates it.
        currentTool = panTool;
        mousePositionNode = new MousePositionNode(this,
            new ParameterName("OmniMousePositionNode", "Mouse position"));
        scene.addLayer(mousePositionNode);
        scene.addLayer(new OverlayLayer(this,
            new ParameterName("OmniSchoolNode", "School outline")));
        scene.addLayer(new HighlightLayer2(this,
            new ParameterName("OmniSchoolRejectionsNode", "Rejected school detections")));
        scene.addLayer(new SchoolBoxNode(this,
            new ParameterName("OmniSchoolBoxNode", "School bounding box")));
        scene.addLayer(new SchoolTrackNode(this,
            new ParameterName("OmniSchoolTrackNode", "School track")));
        // The tool overlays follow their tool's activation and get no checkbox.
        scene.addTransform(editTool.getOverlay());
        scene.addTransform(selectTool.getOverlay());
        // Each layer of the scene gets a visibility checkbox that starts at the layer's current
        // visibility. Sorting by label makes the listed order independent of the order nodes were
        // added.
        scene.getLayers().forEach(layer -> {
            var option = new BooleanParameter(layer.getKind(),
                layer.isEnabled());
            option.addListener(layer::setEnabled);
            overlays.add(option);
        });
        overlays.sort(Comparator.comparing(Parameter::getLabel));
        // Made non-editable; the mode is changed through Tab and Shift+Tab, which MouseKeyHandler
        // turns into workingMode.step.
        workingMode.setEditable(false);
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        // A new list on each call, in display order: beam data type, an Overlays heading with the
        // sorted layer checkboxes, then a Working mode heading and the mode choice.
        List<Parameter<?>> values = new ArrayList<>();
        values.add(beamDataType);
        values.add(new LabelParameter(new ParameterName("Overlays")));
        values.addAll(overlays);
        values.add(new LabelParameter(new ParameterName("Working mode")));
        values.add(workingMode);
        return values;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    protected void registerBindings(ListenerRegistry binder) {
        // Pushes the scene viewport and zoom into the application's view sync.
        Runnable updater =
            createListener(() -> getApplication().getModel().getViewSync().setViewport(scene.getViewport(),
                Float.valueOf(scene.getZoom())));
        binder.register(updater, scene.getChanges());
        binder.register(() -> {
                // only push the viewport once the scene has a transform
                if (scene.getHitTester() != null) {
                    updater.run();
                }
            }, getApplication().getModel().getViewSync().getSyncChanges());
        Listener modeListener =
            SwingListeners.onEdt(this::switchMode);
        binder.register(modeListener::changed, workingMode);
        mousePositionNode.bindUpdates(binder);
        modeListener.listen();
    }

    @Override
    public LazyView<? extends ModulePanel> getPanels() {
        return viewHolder;
    }

    @Override
    public PlaybackModel getPlayback() {
        return playback;
    }

    @Override
    public SchoolRegistry getData() {
        return schools;
    }

    public OmniScene getScene() {
        return scene;
    }

    @Nullable Rectangle2D getVisibleBounds() {
        return visibleBounds;
    }

    @Override
    public void setViewport(@Nullable Rectangle2D viewport) {
        this.visibleBounds = viewport;
        // Hover info is refreshed through the lazy holder rather than a direct field, since the
        // view may not be built yet.
        viewHolder.accessLater(v -> v.pointerHandler.refresh());
    }

    private void switchMode() {
        // The old tool is deactivated before the new one is activated, so only one tool is active
        // at a time.
        currentTool.setActive(false);
        // The switch has no default, so each WorkingMode constant needs a case here or compilation
        // fails.
        final MapTool tool = switch (workingMode.getValue()) {
        case PAN -> panTool;
        case SELECT -> selectTool;
        case EDIT -> editTool;
        };
        currentTool = tool;
        currentTool.setActive(true);
    }

    public void refreshView() {
        viewHolder.accessLater(v -> v.toolbar.refresh());
    }

    @Override
    public PingCanvas getCamera() {
        // The scene doubles as the camera handed to view-context callers.
        return getScene();
    }

}
