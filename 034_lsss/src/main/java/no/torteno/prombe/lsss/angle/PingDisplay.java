/*
 * Turns the engine's current ping into a PingState snapshot and shows it in an angle view, then
 * maps screen points back into ping, school and geographic coordinates. The constructor builds
 * seven overlay layers and hangs their scene nodes and a pick listener under an orthographic
 * camera; the ping layer's renderer also intersects pick rays with the drawn ping. Engine signals
 * call updateState, which builds a fresh snapshot, stores it in a volatile field, fires it to
 * subscribers and asks the panel to refresh. Hover changes call updateSelection, which pushes a
 * geographic position and depth to the shared cursor.
 */
package no.torteno.prombe.lsss.angle;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.Bottom;
import no.torteno.korona.data.util.position.PingDepth;
import no.torteno.lsss.gui.PanelModule;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.ModulePanel;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.prombe.lsss.PrombeApp;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.core.EngineGeometry;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.grow.PingPoint;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.observable.ObservableValue;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.graphics.SelectionTracker;
import no.torteno.tools.render.scene.GroupNode;
import no.torteno.tools.render.scene.OrthoCamera;
import no.torteno.tools.math.Geometry;
import no.torteno.tools.math.geometry.Ray;
import no.torteno.tools.math.geometry.Vector2;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.LabelParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.ui.LazyView;

import org.jetbrains.annotations.Nullable;

public final class PingDisplay extends PanelModule {
  /**
   * The Swing panel is created only on first access and gets this display so it can read state and
   * call back into it.
   */
  private final LazyView<PingPanel> panelFactory = new LazyView<>(() -> new PingPanel(this));
  /**
   * Replaced as a whole by setState; methods that read several fields copy it to a local first so
   * all values come from one snapshot.
   */
  private volatile PingState state = new PingState();
  private final EventSource<PingState> stateSubject = new EventSource<>();
  /**
   * Empty until the mouse is tracked over the canvas; the panel sets it through
   * Dialogs.trackMousePosition.
   */
  private final ObservableValue<Optional<Point>> hoverPoint = new ObservableValue<>(Optional.empty());
  private final OrthoCamera projection = new OrthoCamera(null, FloatInterval.of(-1.0f, 1.0f));
  private final SelectionTracker pickListener;
  private final PrombeEngine model;
  private final List<OverlayLayer> layers;
  /**
   * The ping layer's renderer, kept so pick rays can be intersected with the drawn ping in
   * pointToCoordinates.
   */
  private final PingRenderer selector;

  public PingDisplay(PrombeApp app, OverlayContext<?> options) {
    super(app, options);
    model = app.getEngine();
    PingLayer pingLayer = new PingLayer(this);
    AngleBlock angleBlock = new AngleBlock(this);
    PingOutlineLayer pingOutlineLayer = new PingOutlineLayer(this);
    BlindZoneLayer blindZoneLayer = new BlindZoneLayer(this);
    BottomLayer bottomLayer = new BottomLayer(this);
    MousePositionLayer mousePositionLayer = new MousePositionLayer(this);
    GridLayer gridLayer = new GridLayer(this);

    layers = List.of(
        pingLayer,
        angleBlock,
        pingOutlineLayer,
        blindZoneLayer,
        bottomLayer,
        mousePositionLayer,
        gridLayer
    );
    selector = pingLayer.getPingRenderer();

    // Every renderer and the pick listener sit under graph2, and the listener maps a screen point
    // into graph2's local frame through the pick ray's origin, so selection coordinates share the
    // frame the layers draw in.
    GroupNode graph1 = new GroupNode();
    GroupNode graph2 = new GroupNode();

    projection.getRoot().add(graph1);
    graph1.add(graph2);
    pickListener = new SelectionTracker(p -> graph2.toLocal(projection.pickRay(p).origin));

    graph2.add(pingLayer.getPingRenderer());
    graph2.add(angleBlock.getRenderer());
    graph2.add(pingOutlineLayer.getRenderer());
    graph2.add(blindZoneLayer.getRenderer());
    graph2.add(bottomLayer.getRenderer());
    graph2.add(mousePositionLayer.getRenderer());
    graph2.add(pickListener);
    graph2.add(gridLayer.getRenderer());
  }

  @Override
  public LazyView<? extends ModulePanel> getPanels() {
    return panelFactory;
  }

  @Override
  public List<? extends Parameter<?>> getParameters() {
    List<Parameter<?>> parameters = new ArrayList<>();
    parameters.add(new LabelParameter(new ParameterName("Display nodes")));
    parameters.addAll(getLayerParameters());
    return parameters;
  }

  @Override
  protected void registerBindings(ListenerRegistry binder) {
    // Rebuild the snapshot whenever the current ping or the school registry changes.
    Runnable onPingChanged = createListener(this::updateState);

    binder.register(onPingChanged, model.getPingTracker().getSelection(), model.getSchoolRegistry().getChangeSignal());
    // These panel calls go through accessAsync, so they only reach the panel through the lazy
    // view.
    binder.register(panelFactory.accessAsync(PingPanel::refreshControls)::listen, model.getSelection().getChangeSignal());
    binder.register(panelFactory.accessAsync(PingPanel::updateTooltip)::listen, pickListener.changes());
    binder.register(panelFactory.accessAsync(PingPanel::stopAnimation)::listen, model.getSession().getChanges());

    // Update the shared cursor when the hover position changes,
    // and when the ping or the cursor changes while hovering
    Runnable onHover = createListener(this::updateSelection);

    binder.register(onHover, hoverPoint);
    // updateSelection clears the shared cursor when there is no hover point, so the guard keeps a
    // ping or cursor change from clearing it while the mouse is elsewhere.
    binder.register(() -> {
      if (hoverPoint.getValue().isPresent()) {
        onHover.run();
      }
    }, model.getPingTracker().getSelection(), getCursor().changes());
    // Builds the first snapshot at once instead of waiting for the first change signal.
    updateState();
  }

  @Override
  protected void reset() {
    setState(createDefaultState());
  }

  /**
   * Each layer's visibility flag, sorted by name; also used to build the context menu's show
   * items.
   */
  List<BooleanParameter> getLayerParameters() {
    return layers.stream()
        .map(l -> l.layerView)
        .sorted(Comparator.comparing(Parameter::getName))
        .toList();
  }

  private void updateState() {
    PingState prev = state;
    Ping ping = model.getPingTracker().getCurrent();
    PingState next = (ping != null) ?
        computeState(ping) :
        createDefaultState();

    setState(next);
    // Fits only on the step from no ping to a ping, so stepping between pings keeps the user's
    // zoom.
    if (prev.ping == null && next.ping != null) {
      fitView();
    }
  }

  private void setState(PingState newState) {
    // The field is set before firing so any subscriber that calls getState sees the new snapshot.
    state = newState;
    stateSubject.fire(newState);
    panelFactory.accessLater(PingPanel::refreshControls);
  }

  private static PingState createDefaultState() {
    PingState state = new PingState();
    state.hasPrevious = false;
    state.hasNext = false;
    return state;
  }

  private PingState computeState(Ping ping) {
    PingState state = new PingState();
    PingRange limits = model.getSession().getDataSet().getTotalRange();

    // With a total range of lower 0 and upper 100, ping 0 has no previous, ping 98 has a next and
    // ping 99 has none, since the cut-off is upper minus one.
    state.hasPrevious = !limits.isEmpty() && ping.getPingNumber() > limits.lower.getPingNumber();
    state.hasNext = !limits.isEmpty() && ping.getPingNumber() < limits.upper.getPingNumber() - 1L;
    SectorGrid sectorGrid = ping.get(SectorGrid.class);

    // Without a SectorGrid the ping is left out and the view acts as if none is shown, yet the
    // navigation flags still follow its position.
    if (sectorGrid != null) {
      state.ping = ping;
      state.sectorGrid = sectorGrid;
      state.geometry = PingGeometry.fromConfig(sectorGrid, ping);
    }
    return state;
  }

  private void updateSelection() {
    // Need an initial hovering position for this to do
    // anything
    Point p = hoverPoint.getValue().orElse(null);

    if (p == null) {
      getCursor().setPosition(null);
      return;
    }

    // Cursor position in science coordinates
    Vector3 cursorPosition = pointToCoordinates(p);
    Ping ping = model.getPingTracker().getCurrent();

    if (ping == null) {
      getCursor().setPosition(null);
      return;
    }

    // Cursor position in local ping coordinates
    Vector3 localPos = EngineGeometry.localPointAt(
        ping,
        cursorPosition);

    // Each failed lookup clears the cursor, so it never keeps a position from an earlier hover or
    // ping.
    if (localPos == null) {
      getCursor().setPosition(null);
      return;
    }

    GeoPoint pingPosition = ping.
        getPingIndex().
        getGeographicalPosition();

    if (pingPosition == null) {
      getCursor().setPosition(null);
      return;
    }
    // A geographic frame anchored at the ping's position; the ping's transform moves the local
    // point into that frame before it becomes a coordinate.
    EngineGeometry geometry = new EngineGeometry(
        model.getSession(),
        pingPosition);
    GeoPoint position = geometry.toCoordinate(geometry.createTransform(ping).transformPoint(localPos));
    PingIndex referencePing = model.getSession().getTimeline().
        toLsssPing(ping.getPingIndex());

    if (referencePing == null) {
      getCursor().setPosition(null);
      return;
    }
    // Depth is the negated local z, so a point with local z = -12 reports a depth of 12.
    getCursor().setPingPosition(
        position,
        new PingDepth(
            referencePing,
            -localPos.z));
  }

  Vector3 pointToCoordinates(Point p) {
    Ray pointGeometry = projection.pickRay(p);

    return selector.findIntersection(pointGeometry);
  }

  @Nullable PingPoint findSchoolAt(Point p) {
    // One snapshot keeps the sector grid and ping paired; returns null when no ping is shown.
    PingState snapshot = state;

    if (snapshot.ping == null) {
      return null;
    }

    // p is cursor position
    Vector3 cursorPosition = pointToCoordinates(p);

    return EngineGeometry.locatePing(
        snapshot.sectorGrid,
        snapshot.ping,
        cursorPosition);
  }

  /**
   * With bottom ranges present, fit to the channel extents. Otherwise show the whole ping: x in
   * -ratio..ratio, y in -1..1.
   */
  void fitView() {
    PingState snapshot = state;

    if (snapshot.ping == null) {
      return;
    }
    Bottom bottom = snapshot.ping.get(Bottom.class);

    if (bottom != null) {
      fitToBottom(snapshot, bottom);
    } else {
      // Whole-ping fit: with a ratio of 1.5 the view spans x -1.5..1.5 and y -1..1.
      float ratio = snapshot.geometry.getRatio();

      projection.setView(FloatInterval.of(-ratio, ratio),
          FloatInterval.of(-1.0f, 1.0f));
    }
  }

  /**
   * Precondition: bottom.getDepths() holds at least getChannelCount() entries. Channels are 1-based
   * and the array is 0-based.
   */
  private void fitToBottom(
      PingState state,
      Bottom bottom) {
    // Over every channel's two edge angles, x_m collects the largest absolute x and y_m the most
    // negative y of the bottom point at that channel's depth.
    int channelCount = state.sectorGrid.getSectorCount();
    float x_m = 0.0f;
    float y_m = 0.0f;

    for (int channel_i = 1; channel_i <= channelCount; ++channel_i) {
      float depth_m = bottom.getDepths()[channel_i - 1];
      float[] limits = {
          state.sectorGrid.getLowerEdge(channel_i),
          state.sectorGrid.getUpperEdge(channel_i)
      };

      for (float angle : limits) {
        Vector2 vector = Geometry.polarToVector2(
            depth_m,
            Math.toRadians(angle));

        x_m = Math.max(x_m, Math.abs(vector.x));
        y_m = Math.min(y_m, vector.y);
      }
    }
    // y_m starts at 0 and only decreases, so after the loop it is zero or negative; scaling by 1.2
    // pushes it 20% further out.
    float fraction = 1.2f;

    y_m = y_m * fraction;

    // Need to convert to normalized units for the view
    float rOffset = state.geometry.getHalfWidth();
    // Example: x_m = 8, y_m = -24 after scaling, half width 40 give xEdge 0.2 and yEdge -0.6, so
    // the view is x -0.2..0.2 and y 0.4..1; the lower y bound is clamped at -1.
    float xEdge = x_m / rOffset;
    float yEdge = y_m / rOffset;

    projection.setView(FloatInterval.of(
        -xEdge,
        xEdge),
        FloatInterval.of(
            Math.max(-1.0f,
                yEdge + 1.0f),
            1.0f));
  }

  OrthoCamera getProjection() {
    return projection;
  }

  SelectionTracker getMouseHandler() {
    return pickListener;
  }

  PrombeEngine getEngine() {
    return model;
  }

  PingState getState() {
    return state;
  }

  EventSource<PingState> getStateSubject() {
    return stateSubject;
  }

  void selectPing(int step) {
    // Moves the tracker by a signed number of pings, -1 for previous and 1 for next.
    model.getPingTracker().step(step);
  }

  void selectExtreme(boolean max) {
    // For max false, the smallest period start among selected schools; for max true, the largest
    // period end, stepped back one ping with previous before it becomes the position. Nothing
    // happens when no school is selected.
    model.getSelection().getSchools().stream()
        .map(School::getPeriod)
        .map(r -> max ? r.upper : r.lower)
        .max(max ? Comparator.naturalOrder() : Comparator.reverseOrder())
        .map(k -> max ? model.getSession().getDataSet().previous(k) : k)
        .ifPresent(model.getPingTracker()::setPosition);
  }

  ObservableValue<Optional<Point>> getHoverPoint() {
    return hoverPoint;
  }
}
