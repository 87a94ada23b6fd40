/*
 * Assembles the vertical school view. It takes the feature service, extractor, school registry and
 * playback view from the Profos plugin. It creates three input tools (cursor, school selection and
 * sample), starting with the cursor tool active, and registers six graphics layers on the playback
 * view. Each overlay gets a boolean visibility parameter, and getParameters exposes these together
 * with the beam-type choice and a default parameter. Panels are created lazily and read this
 * view's package-visible fields. setViewport stores the selection rectangle and refreshes every
 * panel's hover info, so tooltips show the rectangle's size.
 */
package no.torteno.b.c.d.d.school;

import com.google.common.collect.ImmutableList;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.lsss.view.PluginContext;
import no.torteno.lsss.view.PluginView;
import no.torteno.profos.data.ping.SampleKind;
import no.torteno.profos.feature.ProfosPlugin;
import no.torteno.profos.data.ProfosModule;
import no.torteno.echo.view.BeamLayer;
import no.torteno.echo.view.CursorTool;
import no.torteno.echo.view.PingLayer;
import no.torteno.echo.view.SampleTool;
import no.torteno.profos.feature.vertical.view.SelectionBase;
import no.torteno.echo.view.ViewContext;
import no.torteno.echo.view.ViewTool;
import no.torteno.profos.playback.Viewer;
import no.torteno.plot.polar.PolarPlot;
import no.torteno.b.vertical.nodes.VerticalView;
import no.torteno.school.SchoolRegistry2;
import no.torteno.tools.event.Listener;
import no.torteno.tools.event.Subscriptions;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.ChoiceParameter;
import no.torteno.tools.parameter.CommonParameters;
import no.torteno.tools.parameter.Descriptor;
import no.torteno.tools.parameter.Parameter;
import no.torteno.tools.parameter.ParameterProvider;
import no.torteno.tools.swing.Bindings;
import no.torteno.tools.swing.LazyInstances;

import org.jetbrains.annotations.Nullable;

/**
 * Vertical school view with its layers, tools and parameters.
 */
public class SchoolView extends PluginView implements ViewContext, ParameterProvider {

    /**
     * A panel is built only when first requested, and each one wires its own listeners onto the
     * shared canvas.
     */
    private final LazyInstances<SchoolPanel> panels = new LazyInstances<>(() -> new SchoolPanel(this));
    final ProfosModule mapContext;
    final Viewer mapModel;
    final SchoolRegistry2 dataModel;
    final VerticalView layerManager;
    final List<ViewTool> nodes;
    /**
     * Change this only through setActiveNode, so that the old tool is deactivated and the new one
     * activated.
     */
    ViewTool activeNode;
    /**
     * Holds the rectangle last passed to setViewport, null when there is none; PointInfoBuilder
     * reads it for the tooltip.
     */
    @Nullable
    private Rectangle2D selectionRect;
    private final ChoiceParameter<SampleKind> beamTypeParameter = new ChoiceParameter<>(new Descriptor("BeamDataType", "Beam data"), SampleKind.DEFAULT, "", SampleKind.values());
    private final List<BooleanParameter> extraParameters = new ArrayList<>();

    public SchoolView(final PluginContext parent) {
        super(parent);

        // The other model fields all derive from the feature service, so it must be looked up
        // first.
        mapContext = lookup(ProfosPlugin.class).getFeatureService();
        mapModel = mapContext.getExtractor();
        dataModel = mapContext.getVerticalGrow();
        layerManager = mapModel.getPlayback();

        // Binds the extractor's collection values to the beam-type parameter, so a choice in the
        // UI reaches the model.
        Bindings.bind(mapModel.getCollection().getValues(), beamTypeParameter);

        final CursorTool cursorNode = new CursorTool(this);
        final SelectionBase selectionNode = new SchoolSelectionNode(this);
        final SampleTool sampleNode = new SampleTool(this);
        // The list order (cursor, selection, sample) is the order that Tab cycling follows.
        nodes = ImmutableList.of(cursorNode, selectionNode, sampleNode);
        activeNode = cursorNode;

        layerManager.addGraphic(new PingLayer(this, new Descriptor("VerticalSchoolNode", "School outline")));
        layerManager.addGraphic(new BeamLayer(this, new Descriptor("VerticalSchoolRejectionsNode", "Rejected school detections")));
        layerManager.addGraphic(new SchoolBoxNode(this, new Descriptor("VerticalSchoolBoxNode", "School bounding box")));
        layerManager.addGraphic(new SchoolTrackNode(this, new Descriptor("VerticalSchoolTrackNode", "School track")));
        layerManager.addGraphic(sampleNode.getHighlighter());
        layerManager.addGraphic(selectionNode.getGraphic());

        // One visibility toggle per overlay
        layerManager.getOverlays().forEach(item -> {
            final BooleanParameter param = new BooleanParameter(item.getContext(), item.getTitle(), "");
            param.getValueEvents().addListener(item::setVisible);
            extraParameters.add(param);
        });
    }

    /**
     * A new list is built on each call, in the order: beam type, default parameter, then overlay
     * toggles.
     */
    public List<? extends Parameter<?>> getParameters() {
        final List<Parameter<?>> list = new ArrayList<>();
        list.add(beamTypeParameter);
        list.add(CommonParameters.defaultParameter());
        list.addAll(extraParameters);
        return list;
    }

    protected void addContent(final Subscriptions layout) {
        // Fits the display to the playback view's width and height.
        final Listener resetViewport = createListener(
                () -> getDisplay().fit(
                        layerManager.getWidth(),
                        (float) layerManager.getHeight()));
        layout.add(layerManager.getKey(), resetViewport);
        // On display changes, the refit runs only while the playback property holds a value.
        layout.add(getDisplay().getChangeEvents(), () -> {
            if (layerManager.getProperty().getValue().isPresent()) {
                resetViewport.listen();
            }
        });
    }

    public LazyInstances<SchoolPanel> getPanels() {
        return panels;
    }

    @Override
    public Viewer getSettings() {
        return mapModel;
    }

    @Override
    public SchoolRegistry2 getSchools() {
        return dataModel;
    }

    public VerticalView getLayerManager() {
        return layerManager;
    }

    /**
     * Current selection rectangle.
     *
     * @return the rectangle, or null
     */
    @Nullable
    Rectangle2D getSelectionRect() {
        return selectionRect;
    }

    @Override
    public void setViewport(@Nullable final Rectangle2D viewport) {
        selectionRect = viewport;
        // Only panels that already exist are refreshed; a panel created later reads the rectangle
        // on its next tooltip.
        getPanels().forEachInstance(panel -> panel.beamData.refresh());
    }

    /**
     * Sets active tool for input handling.
     *
     * @param node the newly active node
     */
    void setActiveNode(final ViewTool node) {
        // The old tool is deactivated before the new one is activated; passing the current tool
        // turns it off and then on again.
        activeNode.setActive(false);
        activeNode = node;
        activeNode.setActive(true);
    }

    @Override
    public PolarPlot getCanvas() {
        // The playback view serves as the polar plot for selection and projection.
        return getLayerManager();
    }
}
