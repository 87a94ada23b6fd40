/*
 * Sets up the vertical-view school editor module from the session's playback, school registry and
 * vertical map. It creates pan, rectangle-select and edit tools, adds the school overlay layers
 * with one visibility toggle each, and exposes the toggles, the beam data type and the working
 * mode as parameters. The working mode picks which tool sits in activeHandler and receives the
 * input that EditorInputListener forwards. The panel is built lazily, and the rectangle given to
 * setViewport feeds the hover text shown there.
 */
package no.torteno.b.c.d.e.editor;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.ModulePanel;
import no.torteno.lsss.gui.PanelModule;
import no.torteno.profos.model.EchoType;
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
import no.torteno.playback.PlaybackModel;
import no.torteno.omni.node.PingCanvas;
import no.torteno.vertical.overlay.VerticalView;
import no.torteno.tools.MathUtils;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.ChoiceParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.LabelParameter;
import no.torteno.tools.ui.LazyView;
import no.torteno.tools.swing.SwingListeners;
import no.torteno.tools.swing.SwingSupport;

import org.jspecify.annotations.Nullable;

public final class SchoolEditor extends PanelModule implements ViewContext {

    /**
     * The panel is created on first access, so the Swing panel and its listeners exist only once
     * the view is asked for.
     */
    private final LazyView<EditorPanel> panels = new LazyView<>(() -> new EditorPanel(this));
    final ProfosSession session;

    final PlaybackModel playback;

    final SchoolRegistry schools;
    final VerticalView map;
    private final PanTool panHandler;
    private final RectangleSelectTool selectHandler;
    private final SelectionTool editHandler;
    /**
     * Package-visible and reassigned only by switchHandler; the input listener reads it on every
     * event instead of caching it.
     */
    MapTool activeHandler;
    /**
     * Holds the last rectangle passed to setViewport, or null. SchoolPointInfo reports its size in
     * metres.
     */
    private @Nullable Rectangle2D selection;
    private final ChoiceParameter<EchoType> beamDataType =
            new ChoiceParameter<>(new ParameterName("BeamDataType", "Beam data"),
                    EchoType.Sv, EchoType.values());
    private final List<BooleanParameter> overlays = new ArrayList<>();
    public final ChoiceParameter<WorkingMode> workingMode = new ChoiceParameter<>(
            new ParameterName("WorkingMode", "Working mode"),
            WorkingMode.PAN, WorkingMode.values(), "Change by typing Tab or Shift + Tab");

    public SchoolEditor(OverlayContext<ProfosPlugin> context) {
        super(context);
        this.session = context.getPlugin().getProfosData();
        this.playback = session.getPlayback();
        this.schools = session.getVerticalStore();
        this.map = playback.getVerticalView();
        SwingSupport.bind(playback.getLoader().getEchoType(), beamDataType);

        panHandler = new PanTool(this);
        // Stored as a RectangleSelectTool, so FeatureSelector is one of its subtypes.
        selectHandler = new FeatureSelector(this);
        editHandler = new SelectionTool(this);
        // Pan matches the default working mode, so the first switch starts from the tool that is
        // already marked active.
        activeHandler = panHandler;

        map.addLayer(new OverlayLayer(this, new ParameterName("VerticalSchoolNode", "School outline")));
        map.addLayer(new HighlightLayer2(this, new ParameterName("VerticalSchoolRejectionsNode", "Rejected school detections")));
        map.addLayer(new SchoolBoxNode(this, new ParameterName("VerticalSchoolBoxNode", "School bounding box")));
        map.addLayer(new SchoolTrackNode(this, new ParameterName("VerticalSchoolTrackNode", "School track")));
        // The tool overlays follow their tool's activation and get no toggle.
        map.addTransform(editHandler.getOverlay());
        map.addTransform(selectHandler.getOverlay());

        // One visibility toggle per layer, listed in name order
        map.getLayers().forEach(layer -> {
            BooleanParameter parameter = new BooleanParameter(layer.getKind(), layer.isEnabled());
            parameter.addListener(layer::setEnabled);
            overlays.add(parameter);
        });
        overlays.sort(java.util.Comparator.comparing(Parameter::getName));
        // Only the working mode is marked as left out of the XML form here. The beam type and the
        // overlay toggles are not touched.
        workingMode.set(Parameter.INCLUDED_IN_XML, false);
    }

    public List<? extends Parameter<?>> getParameters() {
        // Returns a new list on each call holding, in this order: the beam data type, an Overlays
        // label, the sorted layer toggles, a Working mode label and the working mode.
        List parameters = new ArrayList<>();
        parameters.add(beamDataType);
        parameters.add(new LabelParameter(new ParameterName("Overlays")));
        parameters.addAll(overlays);
        parameters.add(new LabelParameter(new ParameterName("Working mode")));
        parameters.add(workingMode);
        return parameters;
    }

    public boolean isAvailable() {
        return true;
    }

    @Override
    protected void registerBindings(ListenerRegistry bindings) {
        // Pushes the map position and zoom to the host's view sync whenever the map view changes.
        Listener viewSync = SwingListeners.onEdt(
                () -> getApplication().getModel().getViewSync().setViewport(map.getViewport(), map.getZoom()));
        bindings.register(viewSync::changed, map.getChanges());
        bindings.register(() -> {
                    // View sync changes trigger a resync only while the map has a cursor value.
                    if (map.cursorPosition().getValue().isPresent()) {
                        viewSync.listen();
                    }
                }, getApplication().getModel().getViewSync().getSyncChanges());
        // Runs switchHandler on the event dispatch thread on each working-mode change. The direct
        // listen() call below also applies the current mode once at registration.
        Listener switchListener = SwingListeners.onEdt(this::switchHandler);
        bindings.register(switchListener::changed, workingMode);
        switchListener.listen();
    }

    public LazyView<? extends ModulePanel> getPanels() {
        return panels;
    }

    @Override
    public PlaybackModel getPlayback() {
        return playback;
    }

    @Override
    public SchoolRegistry getData() {
        return schools;
    }

    public VerticalView getMap() {
        return map;
    }

    @Nullable Rectangle2D getSelection() {
        return selection;
    }

    @Override
    public void setViewport(@Nullable Rectangle2D viewport) {
        this.selection = viewport;
        // Goes through the lazy view's accessLater rather than a direct panel reference, since the
        // panel may not have been created yet.
        panels.accessLater(view -> view.mapInteraction.refresh());
    }

    private void switchHandler() {
        // Deactivates the old tool before activating the new one, so two tools are not left active
        // together. The switch expression must cover every WorkingMode value, so a new mode needs
        // its own case here.
        activeHandler.setActive(false);
        activeHandler = switch (workingMode.getValue()) {
            case PAN -> panHandler;
            case SELECT -> selectHandler;
            case EDIT -> editHandler;
        };
        activeHandler.setActive(true);
    }

    @Override
    public PingCanvas getCamera() {
        return getMap();
    }
}
