/*
 * Holds one polar view, primary or secondary by mode, of the playback model's current data set,
 * along with the viewport, camera and pipeline it is drawn with. Each new data set, and each
 * settings change, passes through setState. setState rebuilds the pick structures, grows the scale
 * and emits the data signal that layers listen to, then refreshes hover and repaints. Cursor moves
 * tracked on the viewport component drive hover picking, and zoom and pan change the camera
 * transform and fire the update signal. Subclasses supply the picker, hit testing, position
 * mapping and scale application.
 */
package no.torteno.plot.polar;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.JComponent;

import no.torteno.profos.data.config.Settings;
import no.torteno.profos.data.ping.AttributeValue;
import no.torteno.profos.data.ping.Flag;
import no.torteno.profos.data.ping.MenuItemKind;
import no.torteno.profos.data.ping.PingSample;
import no.torteno.profos.data.ping.ProfosDataSet;
import no.torteno.profos.data.ping.Projection;
import no.torteno.profos.data.ping.pick.PickIndex;
import no.torteno.profos.data.ping.pick.Picker;
import no.torteno.tools.Utils;
import no.torteno.tools.data.Element;
import no.torteno.tools.event.Notifier;
import no.torteno.tools.event.Property;
import no.torteno.tools.event.Signal;
import no.torteno.tools.gl.scene.Camera;
import no.torteno.tools.gl.scene.DefaultViewport;
import no.torteno.tools.gl.scene.Layer;
import no.torteno.tools.gl.scene.Pipeline;
import no.torteno.tools.gl.scene.Viewport;
import no.torteno.tools.math.vector.Vector3;
import no.torteno.tools.swing.MouseTracker;

import org.jetbrains.annotations.Nullable;

public abstract class PolarPlot {
    private final MenuItemKind mode;
    private final no.torteno.profos.playback.Viewer model;
    protected final Viewport viewport = new DefaultViewport();
    protected final Camera camera = new Camera();
    protected final Pipeline pipeline = new Pipeline();
    private final List<PolarLayer> overlays = new ArrayList<>();
    private @Nullable PickIndex pickIndex;
    private @Nullable Picker pickSearch;
    /**
     * Stays empty until getComponent starts tracking the mouse over the viewport's component.
     */
    private final Property<Optional<Point>> cursorPosition = new Property<>(Optional.empty());
    private final Signal<Optional<Element>> hoveredItem = new Signal<>();
    private final Notifier updateSignal = new Notifier();
    private final Signal<Optional<PingSample>> dataSignal = new Signal<>();
    private @Nullable ProfosDataSet state;
    private float scale;
    private boolean built;

    protected PolarPlot(MenuItemKind mode, no.torteno.profos.playback.Viewer model) {
        this.mode = mode;
        this.model = model;

        viewport.setBackground(0, 0, 0.8f);

        model.getDataSetSignal().onValue(s -> setState(s.orElse(null)));
        // Re-apply the current data set so derived state is rebuilt after a settings change.
        getDataset().changes().onChange(() -> {
            var t = getState();
            // Clearing first resets the scale to 0, so the following call adopts the sample's
            // range even when it is smaller than the previous one.
            setState(null);
            setState(t);
        });
        cursorPosition.changes().onChange(this::refreshHover);
    }

    public void addOverlay(PolarLayer overlay) {
        // Overlays go both into the list searched by findOverlay and into the draw pipeline;
        // addGraphic only does the latter.
        overlays.add(overlay);
        pipeline.add(overlay);
    }

    public void addGraphic(Layer graphic) {
        pipeline.add(graphic);
    }

    public MenuItemKind getMode() { return mode; }
    public boolean isPrimary() { return getMode() == MenuItemKind.PRIMARY; }

    public List<PolarLayer> getOverlays() { return overlays; }
    public <T extends PolarLayer> T findOverlay(Class<T> type) { return Utils.find(overlays, type); }

    public no.torteno.profos.playback.Viewer getModel() { return model; }
    public Projection getProjection() { return model.getProjection(mode); }
    public Settings getDataset() { return model.getSettings(); }
    public JComponent getComponent() {
        // The built flag makes mouse tracking get set up once, however often the component is
        // requested.
        if (!built) {
            built = true;
            MouseTracker.track(cursorPosition, viewport.getComponent());
        }
        return viewport.getComponent();
    }

    public Viewport getViewport() { return viewport; }
    public Property<Optional<Point>> getCursorPosition() { return cursorPosition; }
    public Signal<Optional<Element>> getHoveredItem() { return hoveredItem; }

    private void refreshHover() {
        hoveredItem.emit(Optional.ofNullable(pickElement()));
    }
    public @Nullable Element pickElement() {
        var point = cursorPosition.get().orElse(null);
        // There is no hover item without a cursor or without a picker, and the picker is null
        // whenever there is no data.
        if (point == null || pickSearch == null)
            return null;

        return pickAt(point);
    }

    public double getCursorDistance() {
        var point = cursorPosition.get().orElse(null);
        // Gives NaN with no cursor; otherwise the cursor goes from screen to data coordinates and
        // subclass valueAt evaluates it.
        return point == null
                ? Double.NaN
                : valueAt(screenToData(point));
    }

    public Notifier getUpdateSignal() { return updateSignal; }

    public void repaint() { viewport.repaint(); }
    public Signal<Optional<PingSample>> getDataSignal() { return dataSignal; }
    private void setState(@Nullable ProfosDataSet state) {
        this.state = state;

        var data = getData();
        // Both pick structures are built from the current sample, rebuilt on every state change,
        // and null without data.
        pickIndex = data == null ? null : new PickIndex(data);
        pickSearch = data == null ? null : new Picker(getDataset(), data, createPicker());
        // The scale is updated before the data signal fires, so listeners reading getScale already
        // see the new value.
        updateScale(data);

        dataSignal.emit(Optional.ofNullable(data));

        // Hover is recomputed because the picker it depends on has just been replaced.
        refreshHover();
        repaint();
    }
    protected abstract @Nullable Picker createPicker();

    public @Nullable ProfosDataSet getState() { return state; }
    /**
     * Returns the data set's sample for this plot's mode.
     */
    public @Nullable PingSample getData() { return state == null ? null : state.get(mode); }
    public @Nullable PingSample getPrimaryData() { return state == null ? null : state.getPrimary(); }
    public @Nullable PingSample getSecondaryData() { return state == null ? null : state.getSecondary(); }
    public @Nullable PickIndex getPickIndex() { return pickIndex; }
    public @Nullable Picker getPickLayer() { return pickSearch; }
    public abstract Element pickAt(Point2D position);

    public abstract Point2D positionOf(Element row, double depth);
    public Point2D locate(Flag flag) { return positionOf(flag.getElement(), flag.getDepth()); }
    public abstract double valueAt(Point2D position);
    public abstract double getMaxRadius();

    public float getScale() { return scale; }

    private void updateScale(@Nullable PingSample data) {
        // The scale only grows while data is present. For example, sample ranges 100, 80 and 120
        // give scales 100, 100 and 120, and applyScale runs only when the scale grows. No data
        // resets it to 0.
        if (data == null)
            scale = 0;
        else if (data.getRange() > scale)
            applyScale(data, scale = data.getRange());
    }
    protected abstract void applyScale(PingSample data, float scale);

    public void zoomAt(Point2D screenPoint, float scale) {
        var dataPoint = viewport.toWorld(screenPoint);
        // The zoom is anchored at the world point under the screen position, so that point stays
        // in place.
        camera.getTransform().zoom(scale, new Vector3(dataPoint));
        invalidate();
    }

    public void panBy(Point2D screenSource, Point2D screenTarget) {
        var dataSource = viewport.toWorld(screenSource);
        var dataTarget = viewport.toWorld(screenTarget);

        // The drag is measured in world coordinates, so the camera moves by the same distance the
        // content appears to move.
        var dx = dataTarget.getX() - dataSource.getX();
        var dy = dataTarget.getY() - dataSource.getY();
        camera.getTransform().translate(new Vector3((float)dx, (float)dy, 0f));
        invalidate();
    }

    protected void invalidate() {
        // Moving the camera changes what lies under a fixed cursor, so hover is re-picked before
        // listeners and repaint.
        refreshHover();
        updateSignal.fire();
        repaint();
    }

    /**
     * The zoom is the viewport's scale relative to the camera transform's own scale.
     */
    public float getZoom() { return viewport.getScale() / getBaseScale(); }
    public float getBaseScale() { return camera.getTransform().getScale(); }

    /**
     * Screen to data goes through the viewport, then the pipeline's forward transform;
     * dataToScreen applies the inverse steps in reverse order.
     */
    public Point2D screenToData(Point2D position) { return projectPoint(viewport.toWorld(position)); }
    public Point2D dataToScreen(Point2D position) { return viewport.toScreen(unprojectPoint(position)); }

    public @Nullable AttributeValue findPick(Point2D position) {
        return pickIndex == null ? null : pickIndex.find(screenToData(position));
    }

    public Vector3 applyTransform(Vector3 position) { return pipeline.transform(position); }
    public java.awt.geom.Point2D projectPoint(java.awt.geom.Point2D dataPoint) { return applyTransform(new Vector3(dataPoint)).toPoint(); }
    public Vector3 applyInverse(Vector3 screenPoint) { return pipeline.inverse(screenPoint); }
    public java.awt.geom.Point2D unprojectPoint(java.awt.geom.Point2D screenPoint) { return applyInverse(new Vector3(screenPoint)).toPoint(); }
}
