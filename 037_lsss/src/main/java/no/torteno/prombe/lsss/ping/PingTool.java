/*
 * Hosts the ping view tool. The constructor builds the layers and nests their renderers in a group
 * under the viewport. Whenever the selection or the results change, refreshState rebuilds a
 * PingState from the engine's selected ping. setState then publishes it to layer listeners through
 * stateChanges and to every open panel. Mouse handling goes through pointToPosition, which casts a
 * viewport ray onto the ping renderer. updateSelection turns the hover point into a geographic
 * position and depth on the shared cursor.
 */
package no.torteno.prombe.lsss.ping;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import no.torteno.korona.data.echo.Ping;
import no.torteno.korona.data.echo.PingRange;
import no.torteno.korona.data.echo.PingRef;
import no.torteno.korona.data.util.position.PingDepth;
import no.torteno.lsss.tool.ToolBase;
import no.torteno.lsss.tool.ToolSite;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.grow.PingPoint;
import no.torteno.prombe.lsss.engine.context.Transform;
import no.torteno.prombe.model.transducer.PingDefinition;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.event.Listener;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.event.ObservableValue;
import no.torteno.tools.geo.Position;
import no.torteno.tools.graphics.SelectionTracker;
import no.torteno.tools.graphics.scene.DefaultViewport;
import no.torteno.tools.graphics.scene.RendererGroup;
import no.torteno.tools.graphics.scene.Viewport;
import no.torteno.tools.math.geom.Ray;
import no.torteno.tools.math.geom.Vector3;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterProvider;
import no.torteno.tools.range.FloatRange;
import no.torteno.tools.swing.InstancePool;

import org.jetbrains.annotations.Nullable;

public class PingTool extends ToolBase implements ParameterProvider {

    private final InstancePool<PingToolPanel> panelPool = new InstancePool(() -> new PingToolPanel(this));

    /**
     * The field is volatile, and readers copy it into a local once. That way a method works on one
     * state even if setState replaces it in the meantime.
     */
    private volatile PingState state = new PingState();
    private final EventSource<PingState> stateChanges = new EventSource();
    private final ObservableValue<Optional<Point>> hoverPoint = new ObservableValue<>(Optional.empty());

    private final Viewport viewport = new DefaultViewport();
    private final SelectionTracker mouseHandler;
    private final GridLayer tooltip;

    private final PrombeEngine engine = lookup(PrombePlugin.class).getEngine();
    private final List<BaseLayer> layers;
    private final PingRenderer2 pingRenderer;

    public PingTool(ToolSite parent) {
        super(parent);
        PingLayer pingLayer = new PingLayer(this);
        SchoolsLayer schoolsLayer = new SchoolsLayer(this);
        PingOutlineLayer outlineLayer = new PingOutlineLayer(this);
        BlindZoneLayer blindZoneLayer = new BlindZoneLayer(this);
        BottomLayer bottomLayer = new BottomLayer(this);
        MousePositionLayer mouseLayer = new MousePositionLayer(this);
        tooltip = new GridLayer(this);
        // The list order does not set the menu order, because getLayerParameters sorts by
        // parameter name.
        this.layers = Arrays.asList(pingLayer, schoolsLayer, outlineLayer, blindZoneLayer, bottomLayer, mouseLayer, tooltip);
        pingRenderer = pingLayer.updateVisibility();

        RendererGroup group = new RendererGroup();
        RendererGroup psps = new RendererGroup();
        viewport.setRenderer(group);

        group.add(psps);
        // Maps drag points by taking the origin of the viewport ray at the point and passing it
        // through the group's fromPing.
        this.mouseHandler = new SelectionTracker(point -> psps.fromPing(viewport.getRay(point).origin));

        psps.add(pingLayer.updateVisibility());
        psps.add(schoolsLayer.getRenderer());
        psps.add(outlineLayer.getRenderer());
        psps.add(blindZoneLayer.getRenderer());
        psps.add(bottomLayer.getRenderer());
        psps.add(mouseLayer.getRenderer());
        psps.add(mouseHandler);
        psps.add(tooltip.getRenderer());
    }

    @Override
    protected InstancePool<PingToolPanel> getPanelPool() {
        return panelPool;
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        List list = new ArrayList<>();
        list.addAll(getLayerParameters());
        return list;
    }

    @Override
    protected void registerListeners(ListenerRegistry registrator) {

        // Rebuilds the state on any change to the selected ping or to the result sink.
        registrator.registerAll(createListener(this::refreshState),
                engine.getSampleSelector().getChanges(),
                (EventSource) engine.getResultSink().getChanges());

        Listener selectionListener = createListener(this::updateSelection);
        registrator.register(this.hoverPoint.getChanges(), selectionListener);
        // Re-runs the selection update on cursor changes, but only while a hover point is present.
        registrator.register(getCursor().getChanges(), () -> {
            if (this.hoverPoint.get().isPresent()) {
                selectionListener.listen();
            }
        });

    }

    @Override
    protected void updateResources() {
        refreshState();
    }

    @Override
    protected void initResources() {
        // Starts from an empty state so that layers and panels have a state before any ping is
        // read.
        setState(newEmptyState());
    }

    List<BooleanParameter> getLayerParameters() {
        return this.layers.stream().map(layer -> layer.model)
                .sorted(Comparator.comparing(Parameter::getName))
                .collect(Collectors.toList());
    }

    private void refreshState() {
        final PingState prevState = this.state;
        final Ping ping = engine.getSampleSelector().getSelected();
        PingState newState;
        if (ping != null) {
            newState = createState(ping);
        } else {
            newState = newEmptyState();
        }
        setState(newState);
        // Recentres the view only on the change from no ping data to some, so stepping between
        // pings keeps the current zoom and pan.
        if (prevState.pingData == null && newState.pingData != null) {
            recenterView();
        }
    }

    private void setState(PingState newState) {
        state = newState;
        stateChanges.fire(state);
        panelPool.forEach(PingToolPanel::updateButtons);
    }

    private static PingState newEmptyState() {
        PingState result = new PingState();
        result.hasPrevious = false;
        result.hasNext = false;
        return result;
    }

    private PingState createState(Ping ping) {
        PingState result = new PingState();
        final PingRange bounds = this.engine.getGeometry().getSelection().getRange();
        // Example for a range whose first index is 10 and last index is 20. Ping 10 has no
        // previous. Ping 19 has no next, because 19 < 19 is false. Ping 18 has both.
        result.hasPrevious = !bounds.isEmpty() && ping.getIndex() > ((PingRef) bounds.first).getIndex();
        result.hasNext = !bounds.isEmpty() && ping.getIndex() < ((PingRef) bounds.last).getIndex() - 1L;
        final PingDefinition pingDefinition = ping.getHeader().getExtension(PingDefinition.class);
        // Without a PingDefinition extension, the state keeps null pingData and placeholder
        // geometry. The layers then treat the ping as no selection, while the navigation flags
        // still apply.
        if (pingDefinition != null) {
            result.pingData = ping;
            result.pingDefinition = pingDefinition;
            result.geometry = new PingGeometry(pingDefinition, ping);
        }
        return result;
    }

    /**
     * Each failed step clears the cursor position. The steps are: a hover point, a selected ping,
     * a sample-frame point, a ping position, and the ping being found in the engine's ping list.
     * When all succeed, the cursor gets the projected beam position and, as depth, the negated
     * sample-frame z.
     */
    private void updateSelection() {
        final Point point = this.hoverPoint.get().orElse(null);
        if (point == null) {
            this.getCursor().setPosition(null);
            return;
        }
        Vector3 pos = this.pointToPosition(point);
        Ping psps = this.engine.getSampleSelector().getSelected();
        if (psps == null) {
            this.getCursor().setPosition(null);
            return;
        }
        Vector3 element = Transform.toSampleFrame(psps, pos);
        if (element == null) {
            this.getCursor().setPosition(null);
            return;
        }
        Position beam = psps.getKey().getPosition();
        if (beam == null) {
            this.getCursor().setPosition(null);
            return;
        }
        final Transform transform = new Transform(this.engine.getGeometry(), beam);
        Position beamPosition = transform.beamTransform(transform.createProjector(psps).project(element));
        PingRef range = this.engine.getGeometry().getPings().find(psps.getKey());
        if (range == null) {
            this.getCursor().setPosition(null);
            return;
        }
        this.getCursor().setPositionAndDepth(beamPosition, new PingDepth(range, -element.z));
    }

    Vector3 pointToPosition(Point pos) {
        // Returns (-1, -1, -1) when the ray misses the ping plane, as PingRenderer2.intersect
        // does.
        Ray ray = this.viewport.getRay(pos);
        Vector3 p = this.pingRenderer.intersect(ray);
        return p;
    }

    @Nullable
    PingPoint findPingAt(Point pos) {
        PingState state = this.state;
        if (state.pingData == null) {
            return null;
        }
        Vector3 point = pointToPosition(pos);
        // Returns null when no ping data is loaded. Otherwise the lookup is passed to
        // Transform.findSample with the state's definition and data.
        return Transform.findSample(state.pingDefinition, state.pingData, point);
    }

    void recenterView() {
        PingState state = this.state;
        if (state.pingData == null) {
            return;
        }
        final float scale = state.geometry.getScale();
        // The x range of ±scale matches the quad width the renderers draw, and y spans -1 to 1.
        this.viewport.setView(FloatRange.of(-scale, scale), FloatRange.of(-1.0f, 1.0f));
        this.viewport.refresh();
    }

    Viewport getViewport() {
        return viewport;
    }

    SelectionTracker getMouseHandler() {
        return mouseHandler;
    }

    public GridLayer getTooltip() {
        return tooltip;
    }

    PrombeEngine getEngine() {
        return engine;
    }

    PingState getState() {
        return state;
    }

    EventSource<PingState> getStateChanges() {
        return stateChanges;
    }

    ObservableValue<Optional<Point>> getHoverPoint() {
        return hoverPoint;
    }

    void selectChannel(int relChannel) {
        // Steps the sample selector by a signed amount; the panel buttons pass -1 and 1.
        engine.getSampleSelector().step(relChannel);
    }

}
