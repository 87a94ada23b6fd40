/*
 * Holds the shared state of a 2D sonar map view: the current snapshot, a grid mapper and position
 * record built from its sweep, the mouse hover point, the largest sweep radius seen, and a scene
 * graph of layers under a transform node. Snapshot changes from the model and display-parameter
 * changes both go through updateSnapshot. That method rebuilds the mapper and record, updates the
 * radius, notifies sweep and geo-point listeners, and repaints. A pixel maps to model coordinates
 * in two steps: the ortho module's pixel-to-world step, then the group node's eye-to-model
 * inverse. zoomAt and panBy edit the transform node and end in onViewChanged, while subclasses
 * supply the geographic projection, the range measures and the transformer.
 */
package no.torteno.omni.node;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.JComponent;

import no.torteno.omni.app.SurveyModel;
import no.torteno.omni.data.params.DisplayParams;
import no.torteno.omni.data.sonar.DataSnapshot;
import no.torteno.omni.data.sonar.PolarPoint;
import no.torteno.omni.data.sonar.ProfilePoint;
import no.torteno.omni.data.sonar.Sample;
import no.torteno.omni.data.sonar.ViewData;
import no.torteno.omni.data.sonar.ViewMode;
import no.torteno.omni.data.sonar.geometry.PolarGridMapper;
import no.torteno.omni.data.sonar.geometry.PositionRecord;
import no.torteno.tools.Utils;
import no.torteno.tools.jogl.node.Jogl2dModule;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.jogl.node.JoglGroupNode;
import no.torteno.tools.jogl.node.JoglOrthographicModule;
import no.torteno.tools.jogl.node.JoglTransformNode;
import no.torteno.tools.listening.ArgChangeManager;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.listening.ListenableProperty;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.swing.GuiUtils;
import no.privenix.lsss.api.util.GeoPoint;
import no.privenix.lsss.api.util.observing.ObservableValue;

import org.jspecify.annotations.Nullable;

public abstract class AbstractMapView {

    private final ViewMode viewMode;
    private final SurveyModel dataModel;

    protected final JoglOrthographicModule orthoModule;
    protected final JoglTransformNode transformNode;
    protected final JoglGroupNode groupNode;
    private final List<MapLayer> layers;
    /**
     * Both are null whenever this view mode has no sweep, and updateSnapshot always replaces them
     * together.
     */
    private @Nullable PolarGridMapper gridMapper;
    private @Nullable PositionRecord transformer;

    private final ListenableProperty<Optional<Point>> hoverPoint;
    private final ArgChangeManager<Optional<GeoPoint>> geoPointChanges;
    private final ChangeManager changes;
    private final ArgChangeManager<Optional<Sample>> sweepChanges;
    private @Nullable DataSnapshot snapshot;
    /**
     * Largest sweep radius seen since the view last had no sweep; it only grows while sweeps keep
     * arriving and drops to 0 when the sweep becomes null.
     */
    private float maxRadius;

    /**
     * Guards getComponent so the mouse-position hookup happens only once, on the first request.
     */
    private boolean componentConnected;

    protected AbstractMapView(ViewMode viewMode, SurveyModel dataModel) {
        this.orthoModule = new Jogl2dModule();
        this.transformNode = new JoglTransformNode();
        this.groupNode = new JoglGroupNode();
        this.hoverPoint = new ListenableProperty<>(Optional.empty());
        this.geoPointChanges = new ArgChangeManager<>();
        this.changes = new ChangeManager();
        this.sweepChanges = new ArgChangeManager<>();
        this.layers = new ArrayList<>();

        this.viewMode = viewMode;
        this.dataModel = dataModel;
        // The background clears to blue (RGB 0, 0, 0.8).
        orthoModule.setClearColor(0, 0, 0.8f);

        dataModel.getSnapshotChanges().addListener(snapshot -> {
            updateSnapshot(snapshot.orElse(null));
        });
        // The snapshot is cleared and then restored so updateSnapshot runs twice. The null pass
        // resets maxRadius to 0, so the second pass rebuilds the mapper and transformer with the
        // new parameters and fires onRadiusChanged again even when the radius is unchanged; a
        // single pass would skip it because the radius would not exceed maxRadius.
        getParams().getChanges().addListener(() -> {
            DataSnapshot oldSnapshot = this.snapshot;
            updateSnapshot(null);
            updateSnapshot(oldSnapshot);
        });
        // Each hover move re-publishes the geographic position under the cursor.
        hoverPoint.subscribe(curr -> {
            notifyGeoPointChanged();
        });
    }

    public void addLayer(MapLayer layer) {
        layers.add(layer);
        groupNode.addChild(layer);
    }

    public void addNode(JoglDisplayNode node) {
        groupNode.addChild(node);
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    public boolean isDefaultMode() {
        return viewMode == ViewMode.DEFAULT;
    }

    public List<MapLayer> getLayers() {
        return layers;
    }

    public <T extends MapLayer> T getLayer(Class<T> type) {
        return Utils.getFirstOrThrow(layers, type);
    }

    public SurveyModel getModel() {
        return dataModel;
    }

    public ViewData getData() {
        return dataModel.getViewData(viewMode);
    }

    public DisplayParams getParams() {
        return dataModel.getDisplayParams();
    }

    /**
     * Mouse tracking is attached lazily on the first call, so views that never show a component
     * never track the mouse.
     */
    public JComponent getComponent() {
        if (!componentConnected) {
            componentConnected = true;
            GuiUtils.connectToMousePosition(hoverPoint, orthoModule.getComponent());
        }
        return orthoModule.getComponent();
    }

    public JoglOrthographicModule getOrthographicModule() {
        return orthoModule;
    }

    public ObservableValue<Optional<Point>> getHoverPoint() {
        return hoverPoint;
    }

    public ArgChangeManager<Optional<GeoPoint>> getGeoPointChanges() {
        return geoPointChanges;
    }

    private void notifyGeoPointChanged() {
        geoPointChanges.notifyListeners(Optional.ofNullable(getHoverGeoPoint()));
    }

    /**
     * Returns null when there is no hover point or no transformer, which is the case while no
     * sweep is present.
     */
    public @Nullable GeoPoint getHoverGeoPoint() {
        Point mouse = hoverPoint.getValue().orElse(null);
        if (mouse != null && transformer != null) {
            return toGeoPoint(pixelToWorld(mouse));
        } else {
            return null;
        }
    }

    /**
     * Unlike getHoverGeoPoint this does not check the transformer; NaN is returned only when there
     * is no hover point.
     */
    public double getHoverRange() {
        Point mouse = hoverPoint.getValue().orElse(null);
        if (mouse != null) {
            Point2D worldPoint = pixelToWorld(mouse);
            return toRange(worldPoint);
        } else {
            return Double.NaN;
        }
    }

    public ChangeManager getChanges() {
        return changes;
    }

    public void repaint() {
        orthoModule.repaint();
    }

    public ArgChangeManager<Optional<Sample>> getSweepChanges() {
        return sweepChanges;
    }

    /**
     * The snapshot is stored first because getSweep and subclass createTransformer read it. The
     * mapper, transformer and radius are rebuilt before any listener is notified, so listeners see
     * the new state.
     */
    private void updateSnapshot(@Nullable DataSnapshot snapshot) {
        this.snapshot = snapshot;
        Sample sweep = getSweep();
        this.gridMapper = sweep != null
                ? new PolarGridMapper(sweep)
                : null;
        // The record combines the current display parameters, the sweep and whatever the subclass
        // returns from createTransformer, which may be null.
        this.transformer = sweep != null
                ? new PositionRecord(getParams(), sweep, createTransformer())
                : null;
        updateRadius(sweep);
        sweepChanges.notifyListeners(Optional.ofNullable(sweep));
        notifyGeoPointChanged();
        repaint();
    }

    abstract protected @Nullable PositionRecord createTransformer();

    public @Nullable DataSnapshot getSnapshot() {
        return snapshot;
    }

    public @Nullable Sample getSweep() {
        return snapshot != null
                ? snapshot.getSweep(viewMode)
                : null;
    }

    public @Nullable Sample getFirstSweep() {
        return snapshot != null
                ? snapshot.getFirstSweep()
                : null;
    }

    public @Nullable Sample getSecondSweep() {
        return snapshot != null
                ? snapshot.getSecondSweep()
                : null;
    }

    public @Nullable PolarGridMapper getGridMapper() {
        return gridMapper;
    }

    public @Nullable PositionRecord getTransformer() {
        return transformer;
    }

    abstract public GeoPoint toGeoPoint(Point2D worldPoint);

    abstract public Point2D toPoint2D(GeoPoint geoPoint, double distanceMeters);

    public Point2D toPoint2D(PolarPoint point) {
        return toPoint2D(point.getGeoPoint(), point.getDistance());
    }

    abstract public double toRange(Point2D worldPoint);

    abstract public double getWorldRange();

    public float getMaxRadius() {
        return maxRadius;
    }

    /**
     * Example: sweep radii 50, 40, 60 give maxRadius 50 with a callback, then still 50 with no
     * callback, then 60 with a callback; a null sweep resets it to 0 without a callback.
     */
    private void updateRadius(@Nullable Sample sweep) {
        if (sweep == null) {
            maxRadius = 0;
            return;
        }

        if (sweep.getRadius() > maxRadius) {
            maxRadius = sweep.getRadius();
            onRadiusChanged(sweep, maxRadius);
        }
    }

    abstract protected void onRadiusChanged(Sample sweep, float radius);

    /**
     * The pixel is converted to an ortho-module world position, and the current TRS is scaled by
     * the given factor about that point.
     */
    public void zoomAt(Point2D point, float scale) {
        Point2D worldPoint = orthoModule.pixPosToWorldPos(point);
        TRS trs = transformNode
                .getTRS()
                .scale(scale, new Vec3(worldPoint));
        transformNode.setTRS(trs);
        onViewChanged();
    }

    /**
     * Both pixels are converted to ortho-module world positions and the TRS is translated by their
     * difference. For example, world points (10, 5) to (12, 5) translate by (2, 0, 0).
     */
    public void panBy(Point2D from, Point2D to) {
        Point2D fromWorld = orthoModule.pixPosToWorldPos(from);
        Point2D toWorld = orthoModule.pixPosToWorldPos(to);
        double dx = toWorld.getX() - fromWorld.getX();
        double dy = toWorld.getY() - fromWorld.getY();
        TRS trs = transformNode
                .getTRS()
                .translate(new Vec3((float) dx, (float) dy, 0));
        transformNode.setTRS(trs);
        onViewChanged();
    }

    /**
     * The cursor pixel now maps to a different model point, so the geo point is re-sent along with
     * the general change notice; subclasses may extend this.
     */
    protected void onViewChanged() {
        notifyGeoPointChanged();
        changes.notifyListeners();
        repaint();
    }

    /**
     * Returns the number of world coordinates per OpenGL pixel, adjusted for
     * scaling.
     */
    public float getWorldUnitsPerGlPixel() {
        // Example: 0.5 world units per GL pixel at scale 2 gives 0.25.
        return orthoModule.getWorldCoordinatesPerGlPixel() / getScale();
    }

    /**
     * Returns the number of world coordinates per screen pixel for 2D drawing,
     * adjusted for scaling.
     */
    public float getWorldUnitsPerJava2dPixel() {
        return orthoModule.getWorldCoordinatesPerJava2dPixel() / getScale();
    }

    /**
     * Returns the scale factor of the transformation node.
     */
    public float getScale() {
        return transformNode.getTRS().scaling();
    }

    /**
     * Java screen pixel to model coordinate position.
     */
    public Point2D pixelToWorld(Point2D pixelPos) {
        // The ortho module yields eye coordinates, and the group node's eye-to-model step then
        // undoes the layer transforms.
        return eyeToModelPoint(orthoModule.pixPosToWorldPos(pixelPos));
    }

    /**
     * Model position to OpenGL position.
     *
     * @param worldPos the model position to transform
     * @return the transformed position
     */
    public Point2D worldToGlPos(Point2D worldPos) {
        // The reverse path: model to eye through the group node, then eye to GL position through
        // the ortho module.
        Point2D eyePos = modelToEyePoint(worldPos);
        return orthoModule.worldPosToGlPos(eyePos);
    }

    /**
     * Returns null until a sweep has produced a grid mapper.
     */
    public @Nullable ProfilePoint getSampleAt(Point2D pixelPos) {
        if (gridMapper == null) {
            return null;
        }
        Point2D worldPos = pixelToWorld(pixelPos);
        return gridMapper.getProfilePoint(worldPos);
    }

    public Point2D eyeToModelPoint(Point2D eye) {
        return eyeToModel(new Vec3(eye)).toPoint();
    }

    public Vec3 eyeToModel(Vec3 point) {
        return groupNode.eyeToModel(point);
    }

    public Point2D modelToEyePoint(Point2D model) {
        return modelToEye(new Vec3(model)).toPoint();
    }

    public Vec3 modelToEye(Vec3 point) {
        return groupNode.modelToEye(point);
    }

}
