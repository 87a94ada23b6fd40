package no.torteno.omni.node;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.JComponent;

import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.sonar.data.model.DataCache;
import no.torteno.omni.model.data.PingPosition;
import no.torteno.omni.model.data.geometry.HitTester;
import no.torteno.grid.transform.PolarGrid;
import no.torteno.playback.PlaybackModel;
import no.torteno.profos.model.BeamType;
import no.torteno.profos.model.Cell;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingPair;
import no.torteno.tools.MathUtils;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.observable.ObservableValue;
import no.torteno.tools.render.scene.BackgroundView;
import no.torteno.tools.render.scene.OrthoCamera;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.render.scene.TransformNode;
import no.torteno.tools.ui.Dialogs;

import org.jspecify.annotations.Nullable;

/**
 * Base class for a ping visualization unit
 */
public abstract class PingCanvas {

	/**
	 * Kind of data shown
	 */
	private final BeamType kind;
	private final PlaybackModel playback;
	protected final OrthoCamera transform = new BackgroundView();
	/**
	 * Handles pan and zoom changes
	 */
	protected final TransformNode camera = new TransformNode();
	/**
	 * Transformations which are applied in addition to the graphics port transform
	 */
	protected final TransformNode transformChain = new TransformNode();

	/**
	 * Active layers
	 */
	private final List<OverlayLayer> layers = new ArrayList<>();

	private @Nullable PolarGrid geometry;
	private @Nullable HitTester hitTester;

	/**
	 * Cursor position, in screen coordinates
	 */
	private final ObservableValue<Optional<Point>> cursorPoint = new ObservableValue<>(
			Optional.empty());

	private final EventSource<Optional<GeoPoint>> selectionChanges = new EventSource<>();
	private final ChangeSignal changeNotifier = new ChangeSignal();
	private final EventSource<Optional<Ping>> pingChanges = new EventSource<>();
	/**
	 * Current ping frame, as loaded from source
	 */
	private @Nullable
	PingPair currentPing;
	/** Largest radius of the loaded pings */
	private float scale;

	private boolean initialized;

	/**
	 * Constructor
	 */
	protected PingCanvas(BeamType kind, PlaybackModel playback) {
		this.kind = kind;
		this.playback = playback;
		transform.setBackground(0, 0, 0.8f);

		// The canvas follows the model's active frame.
		playback.getActiveLayerChanges().addListener((Optional<PingPair> n) -> setCurrentPing(n.orElse(null)));

		// Clears and sets the ping again, so the geometry, the hit tester and the max radius are
		// rebuilt under the new settings. The max radius first drops to 0, and listeners see both
		// changes.
		this.getTransducerSettings().getSettings().addListener(_ -> {
			PingPair ping = currentPing;
			setCurrentPing(null);
			setCurrentPing(ping);
		});

		// Cursor moves publish the selection again.
		cursorPoint.addListener(() -> notifySelection());
	}


	/**
	 * Adds the given overlay component to this view
	 *
	 * @param overlay The layer to be added
	 */
	public void addLayer(OverlayLayer overlay) {
		// Overlays go both in the layer list and in the transform chain; addTransform adds to the
		// chain only.
		layers.add(overlay);
		transformChain.add(overlay);
	}

	/**
	 * Adds a further layer to the transform chain
	 *
	 * @param transform The layer to add
	 */
	public void addTransform(SceneNode transform) {
		transformChain.add(transform);
	}

	/**
	 * Obtains the 'type' of this instance, defining the managed data type
	 * @return The kind
	 */
	public BeamType getKind() {
		return kind;
	}

	/**
	 * @return true if this canvas is managing "live" data
	 */
	public boolean isLive() {
		return kind == BeamType.OMNI;
	}

	public List<OverlayLayer> getLayers() {
		return layers;
	}

	/**
	 * Obtains a typed layer from this canvas
	 * @param <T> The layer type to obtain
	 * @param klass The layer type to obtain
	 * @return The layer
	 */
	public <T extends OverlayLayer> T getLayer(Class<T> klass) {
		return MathUtils.ofType(layers, klass).findFirst().orElse(null);
	}

	/**
	 * Obtains the underlying playback model to which this instance is attached
	 * @return The host model
	 */
	public PlaybackModel getPlayback() {
		return playback;
	}

	/**
	 * Obtains the data cache holding the current ping managedby this instance
	 * @return The data cache
	 */
	public DataCache getDataCache() {
		return playback.getCache(kind);
	}

	/**
	 * Obtains analysis parameters suitable for this view
	 * @return The parameters
	 */
	public ProfosTransducerSettings getTransducerSettings() {
		return playback.getTransducerSettings();
	}

	public JComponent getComponent() {
		// Mouse tracking is attached once, on the first request for the component.
		if (!initialized) {
			initialized = true;
			Dialogs.trackMousePosition(cursorPoint::setValue, transform.getCanvas());
		}
		return transform.getCanvas();
	}

	public OrthoCamera getTransform() {
		return transform;
	}

	/**
	 * @return the position of the cursor, if it is on top of the component
	 */
	public ObservableValue<Optional<Point>> cursorPosition() {
		return cursorPoint;
	}

	public EventSource<Optional<GeoPoint>> selectedPing() {
		return selectionChanges;
	}

	public @Nullable
	GeoPoint pickPing() {
		Point point = cursorPoint.getValue().orElse(null);
		// Null when the cursor is off the component or no ping is loaded.
		if (point == null || hitTester == null) {
			return null;
		}
		return toSceneCoords(point);
	}

	/**
	 * The visible area in scene coordinates (longitude, latitude): the bounds of the component's corners.
	 */
	public Rectangle2D getViewport() {
		int w = transform.getWidth();
		int h = transform.getHeight();
		Rectangle2D viewport = null;
		for (Point corner : List.of(new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h))) {
			Point2D p = toSceneCoords(corner).toPoint2D();
			if (viewport == null) {
				viewport = new Rectangle2D.Double(p.getX(), p.getY(), 0, 0);
			} else {
				viewport.add(p);
			}
		}
		return viewport;
	}

	public double distanceToCursor() {
		Point point = cursorPoint.getValue().orElse(null);
		if (point != null) {
			return getRange(screenToPing(point));
		}
		// NaN when the cursor is off the component.
		return Float.NaN;
	}

	public ChangeSignal getChanges() {
		return changeNotifier;
	}

	private void notifySelection() {
		selectionChanges.fire(Optional.ofNullable(pickPing()));
	}

	public void refresh() {
		transform.getRoot().invalidate();
	}

	public EventSource<Optional<Ping>> pingObservable() {
		return pingChanges;
	}

	/**
	 * Geometry and hit tester are cached before publishing, so listeners read values of the new
	 * ping.
	 */
	private void setCurrentPing(@Nullable PingPair ping) {
		currentPing = ping;
		// Cache values
		Ping pingNode = getCurrentPingNode();
		geometry = pingNode != null ? new PolarGrid(pingNode) : null;
		// The hit tester takes the current analysis settings, which is why analysis changes
		// rebuild it.
		hitTester = pingNode != null ? new HitTester(getTransducerSettings(), pingNode, getPickFrame()) : null;

		updateMaxRadius(pingNode);
		pingChanges.fire(Optional.ofNullable(pingNode));
		notifySelection();
		refresh();
	}

	/**
	 * Instantiates an optional tester which is handed to the hit tester of the current ping
	 * @return The tester, or null if none
	 */
	protected abstract @Nullable HitTester getPickFrame();

	public @Nullable
	PingPair getCurrentPing() {
		return currentPing;
	}

	public @Nullable
	Ping getCurrentPingNode() {
		// Takes the ping of this canvas's kind from the shared frame.
		return currentPing != null ? currentPing.getPing(kind) : null;
	}

	public @Nullable
	Ping getPreviousPing() {
		return currentPing != null ? currentPing.getOmniPing() : null;
	}

	public @Nullable
	Ping getNextPing() {
		return currentPing != null ? currentPing.getVerticalPing() : null;
	}

	public @Nullable PolarGrid getPingGeometry() {
		return geometry;
	}

	public @Nullable HitTester getHitTester() {
		return hitTester;
	}

	public abstract GeoPoint toSceneCoords(Point2D p);

	public abstract Point2D fromSceneCoords(GeoPoint location, double angle);

	public Point2D pointOf(PingPosition position) {
		return fromSceneCoords(position.getPosition(), position.getAngle());
	}


	/**
	 * Computes the distance of a point, given relative to the ping center
	 *
	 * @param point The point
	 * @return The distance
	 */
	public abstract double getRange(Point2D point);

	public abstract double getHeading();

	/**
	 * @return Maximum radius of the loaded pings; reset when no ping is loaded
	 */
	public float getMaxRadius() {
		return scale;
	}

	/**
	 * The max only grows while pings are loaded; a null ping resets it to 0. Radii 10, 8, 12 call
	 * updateBounds at 10 and 12 only.
	 */
	private void updateMaxRadius(@Nullable Ping ping) {
		if (ping == null) {
			scale = 0;
		} else if (ping.getFrameWidth() > scale) {
			scale = ping.getFrameWidth();
			updateBounds(ping, scale);
		}
	}

	protected abstract void updateBounds(Ping ping, float scale);

	/**
	 * Zooms to the given screen position.
	 *
	 * @param point Screen pixels, relative to the component itself
	 * @param zoom Zoom factor to apply
	 */
	public void zoom(Point2D point, float zoom) {
		Point2D source = transform.screenToWorld(point);
		// Scales about the world point under the given screen point.
		camera.setTransform(camera.getTransform().scaleAround(zoom, new Vector3(source)));
		notifyChanged();
	}

	/**
	 * Pans the view by the given screen positions
	 *
	 * @param from The first position
	 * @param to The second position
	 */
	public void pan(Point2D from, Point2D to) {
		// Obtain world coordinates
		Point2D source = transform.screenToWorld(from);
		Point2D target = transform.screenToWorld(to);

		// Compute difference
		double dx = target.getX() - source.getX(),
				dy = target.getY() - source.getY();

		// Create the translated transform
		camera.setTransform(camera.getTransform().translate(new Vector3((float) dx, (float) dy, 0)));
		notifyChanged();
	}

	/**
	 * The selection is published again because the same cursor pixel now maps to another position.
	 */
	protected void notifyChanged() {
		notifySelection();
		changeNotifier.fire();
		refresh();
	}

	/**
	 * Returns zoom relative to the base scale of the camera
	 *
	 * @return The zoom factor, as reported by the transform
	 */
	public float getZoom() {
		float graphicsZoom = transform.pixelSize();
		// Transform zoom 4 over base scale 2 gives 2.
		return graphicsZoom / getBaseScale();
	}

	public float getBaseScale() {
		return camera.getTransform().getScale();
	}

	/**
	 * Transforms a screen point to a coordinate relative to the center of the ping
	 * - Screen coordinates in pixels relative to the top-left corner
	 *
	 * @param p The screen point
	 * @return Point relative to the ping center
	 */
	public Point2D screenToPing(Point2D p) {
		// Screen to world through the canvas transform, then through the chain to ping-centre
		// coordinates.
		return toLocalPoint(transform.screenToWorld(p));
	}

	public Point2D pingToScreen(Point2D p) {
		return transform.worldToScreen(toWorldPoint(p));
	}

	public @Nullable Cell cellAt(Point2D p) {
		if (geometry == null) {
			return null;
		}
		return geometry.toCell(this.screenToPing(p));
	}

	public Point2D toLocalPoint(Point2D p) {
		return toLocal(new Vector3(p)).toPoint2D();
	}

	/**
	 * Transforms a point through the transform chain into coordinates relative to the ping center
	 *
	 * @param p The point
	 * @return Point relative to the ping center
	 */
	public Vector3 toLocal(Vector3 p) {
		return transformChain.toLocal(p);
	}

	public Point2D toWorldPoint(Point2D p) {
		return toWorld(new Vector3(p)).toPoint2D();
	}
	public Vector3 toWorld(Vector3 p) {
		return transformChain.toWorld(p);
	}
}
