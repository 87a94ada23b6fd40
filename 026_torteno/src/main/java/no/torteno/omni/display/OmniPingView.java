/*
 * A plugin view that takes its viewer, navigator chart and school registry from the PROFOS feature
 * service. It adds overlay nodes to the chart and exposes display settings as parameters. Three
 * navigation tools (cursor, select and sample) use the view as their context; the active one
 * receives canvas input and is swapped by setActiveMode. The Swing panel sits behind a Lazy
 * wrapper, so calls made through ifPresent do nothing until the panel exists. bindInputs couples
 * the chart's centre and zoom to the shared view sync.
 */
package no.torteno.omni.display;

import com.google.common.collect.ImmutableList;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.lsss.plugin.PluginContext;
import no.torteno.lsss.plugin.PluginView;
import no.torteno.profos.data.sample.SampleKind;
import no.torteno.profos.feature.ProfosPlugin;
import no.torteno.echo.view.BeamLayer;
import no.torteno.echo.view.CursorTool;
import no.torteno.echo.view.PingLayer;
import no.torteno.echo.view.SampleTool;
import no.torteno.profos.feature.display.view.SelectTool;
import no.torteno.echo.view.ViewContext;
import no.torteno.echo.view.ViewTool;
import no.torteno.profos.data.ProfosModule;
import no.torteno.profos.playback.Viewer;
import no.torteno.plot.polar.PolarPlot;
import no.torteno.b.omni.nodes.OmniView;
import no.torteno.school.SchoolRegistry2;
import no.torteno.tools.event.InputBinder;
import no.torteno.tools.event.Listener;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.EnumParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Parameterized;
import no.torteno.tools.param.Separators;
import no.torteno.tools.swing.Bindings;
import no.torteno.tools.swing.Lazy;

import org.jetbrains.annotations.Nullable;

/**
 * Omni ping view.
 */
public class OmniPingView extends PluginView implements ViewContext, Parameterized
{
    /**
     * The supplier passes this view to OmniPanel, whose constructor reads chart, ping, dataSource,
     * activeMode and the text settings.
     */
    private final Lazy<OmniPanel> panel = new Lazy<>(() -> new OmniPanel(this));
    final ProfosModule dataSource;
    final Viewer ping;
    final SchoolRegistry2 echoData;
    final OmniView chart;
    final List<ViewTool> navigationModes;
    /**
     * Starts as the cursor tool; OmniInputListener reads it on each event, and Tab moves it
     * through navigationModes.
     */
    ViewTool activeMode;
    /**
     * Last rectangle given to setViewport; while it is null the tooltip has no selection section.
     */
    @Nullable private Rectangle2D selectionRect;

    private final EnumParameter<SampleKind> beamDataParameter = new EnumParameter<>(new ParameterName("BeamDataType", "Beam data"), SampleKind.DEFAULT, "", SampleKind.values());
    final BooleanParameter textParameter = new BooleanParameter(new ParameterName("Text"), false,
            "Display numerical information about current PROFOS ping");
    final BooleanParameter headerTextParameter = new BooleanParameter(new ParameterName("HeaderText", "Header text"), true,
            "Display header information about current PROFOS ping");
    final BooleanParameter navigationTextParameter = new BooleanParameter(new ParameterName("NavigationText", "Navigation text"), true,
            "Display navigation information about current PROFOS ping");
    final BooleanParameter timeTextParameter = new BooleanParameter(new ParameterName("TimeText", "Time text"), true,
            "Display time information about current PROFOS ping");
    final BooleanParameter targetTextParameter = new BooleanParameter(new ParameterName("TargetText", "Target text"), true,
            "Display target information about current PROFOS ping");
    /**
     * One visibility setting per chart node, filled once in the constructor; nodes added to the
     * chart later get none.
     */
    private final List<BooleanParameter> nodeParameters = new ArrayList<>();

    public OmniPingView(PluginContext context)
    {
        super(context);

        dataSource = getPlugin(ProfosPlugin.class).getFeatureService();
        ping = dataSource.getExtractor();
        echoData = dataSource.getOmniGrow();

        chart = ping.getNavigator();

        // Settings
        Bindings.bind(ping.getCollection().beamDataType(), beamDataParameter);

        // Navigation modes
        CursorTool cursor = new CursorTool(this);
        SelectTool select = new SelectVisibleTool(this);
        SampleTool sample = new SampleTool(this);

        // The list order is the Tab cycling order: cursor, select, sample.
        navigationModes = ImmutableList.of(cursor, select, sample);
        activeMode = cursor;

        // Nodes
        chart.addNode(new OmniMousePositionNode(this,
                new ParameterName("OmniMousePositionNode", "Mouse position")));
        chart.addNode(new PingLayer(this,
                new ParameterName("OmniSchoolNode", "School outline")));
        chart.addNode(new BeamLayer(this,
                new ParameterName("OmniSchoolRejectionsNode", "Rejected school detections")));
        chart.addNode(new OmniSchoolBoxNode(this,
                new ParameterName("OmniSchoolBoxNode", "School bounding box")));

        //Add the tracking layer
        chart.addNode(new OmniSchoolTrackNode(this, new ParameterName("OmniSchoolTrackNode", "School track")));

        // The tool highlighters are added before the node settings are built, so they get
        // visibility settings too.
        chart.addNode(sample.getHighlighter());
        chart.addNode(select.getHighlighter());

        // Each node gets a boolean setting named after it and seeded with its current visibility;
        // changing the setting calls setVisible on that node.
        chart.getNodes().forEach(overlay -> {
            BooleanParameter parameter = new BooleanParameter(overlay.getName(), overlay.isVisible(), "");

            parameter.changes().addValueListener(overlay::setVisible);

            nodeParameters.add(parameter);
        });

        // Parameter connectors
        Listener applyListener =
                panel.listener(OmniPanel::applyParameters);

        // All five text settings share one listener that reapplies every info-panel visibility
        // through the Lazy panel.
        textParameter.changes().addListener(applyListener);
        headerTextParameter.changes().addListener(applyListener);
        navigationTextParameter.changes().addListener(applyListener);
        timeTextParameter.changes().addListener(applyListener);
        targetTextParameter.changes().addListener(applyListener);
    }

    @Override
    public List<? extends Parameter<?>> getParameters()
    {
        // A new list is built on each call in settings-layout order: beam data type, a separator,
        // the five text toggles, a separator, then one toggle per chart node.
        List<Parameter<?>> list = new ArrayList<>();

        list.add(beamDataParameter);
        list.add(Separators.create());
        list.add(textParameter);
        list.add(headerTextParameter);
        list.add(navigationTextParameter);
        list.add(timeTextParameter);
        list.add(targetTextParameter);
        list.add(Separators.create());
        list.addAll(nodeParameters);

        return list;
    }

    @Override
    protected void bindInputs(InputBinder inputs)
    {
        // Pushes the chart's current centre and zoom into the shared view sync; the zoom is
        // narrowed to float for setView.
        Listener updateListener =
                createListener(() -> getViewSync().setView(chart.getCenter(), (float)chart.getZoom()));

        inputs.connect(chart.viewChanges(), updateListener);
        // When the shared sync changes, the chart's centre and zoom are pushed into it again, but
        // only while the chart has a ping selected.
        inputs.connect(getViewSync().changes(), () -> {
            if ( chart.pingSelection().get().isPresent() )
                updateListener.listen();
        });
    }

    public Lazy<OmniPanel> getPanel()
    {
        return panel;
    }

    @Override
    public Viewer getSettings()
    {
        return ping;
    }

    @Override
    public SchoolRegistry2 getSchools()
    {
        return echoData;
    }

    public OmniView getChart()
    {
        return chart;
    }

    @Nullable
    Rectangle2D getSelectionRect()
    {
        return selectionRect;
    }

    @Override
    public void setViewport(@Nullable Rectangle2D rect)
    {
        selectionRect = rect;
        // The tooltip handler is refreshed so the selection rows follow the new rectangle; this
        // step is skipped if the panel has not been built.
        getPanel().ifPresent(panel -> panel.mouseHandler.refresh());
    }

    /**
     * The outgoing tool is switched off before the new one is switched on; passing the current
     * tool turns it off and then on again.
     */
    void setActiveMode(ViewTool mode)
    {
        activeMode.setActive(false);
        activeMode = mode;
        activeMode.setActive(true);
    }

    public void refresh()
    {
        // Stops the panel's playback model only if the panel exists.
        panel.ifPresent(panel -> panel.model.stop());
    }

    @Override
    public PolarPlot getCanvas()
    {
        return getChart();
    }
}
