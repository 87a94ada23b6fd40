/*
 * Shows each hit's markers as rotated ellipses on the map, and on a click makes the clicked hit
 * the selected hit and its first ping the selected ping. recomputeDisplayData keeps only the
 * markers whose ping has a position inside the visible map, and drops hits left with no markers.
 * Each marker's local origin and size are turned into a pixel centre, semi-axes and a rotation
 * angle. PingMapDisplay.intersects sets the field selected before a press, and mousePressed then
 * reads it to update the ping selection, the hit selection and the PingAnalysisOverlay view
 * target. Hit or map changes trigger a recompute, while selection changes only repaint, because
 * the display reads the selection each time it draws.
 */
package no.torteno.promus.lsss.mapoverlay;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.promus.core.data.ping.HitMarker;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.state.Hit;
import no.torteno.promus.lsss.engine.state.HitModel;
import no.torteno.promus.lsss.engine.state.HitSelection;
import no.torteno.promus.lsss.engine.state.PingSelection;
import no.torteno.promus.lsss.ui.analysis.PingAnalysisOverlay;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.geo.GeoTransform;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.math.linalg.LinalgUtils;
import no.torteno.tools.math.linalg.Matrix4;
import no.torteno.tools.math.linalg.Vec3;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

/**
 * Shows hits as ellipses on the map and selects a hit when it is clicked.
 */
public final class PingMapOverlay extends BaseMapOverlay {
    /**
     * Both colours have alpha 100, so overlapping ellipses stay partly visible.
     */
    static final Color normalColor = new Color(0, 255, 0, 100);
    static final Color selectedColor = new Color(255, 0, 0, 100);

    private final HitModel hitModel;
    private final PingSelection pingSelection;
    final HitSelection selectionModel;

    /**
     * The hit under the last click test, set through setSelected; null when the last test found
     * nothing.
     */
    @Nullable Hit selected;

    public PingMapOverlay(ModuleInfo<PromusPlugin> info, MapModule mapModule) {
        super(info, mapModule);
        PromusEngine engine = info.plugin().getEngine();
        hitModel = engine.getHitModel();
        pingSelection = engine.getPingSelection();
        selectionModel = engine.getHitSelection();
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        registry.add(
                createRecomputeListener(),
                List.of(hitModel.getHitSet().hitChanges(), getMapModule().getGeographicalAreaChangeManager())
        );

        // Only a repaint is needed, because PingMapDisplay reads the selection when it draws.
        registry.add(selectionModel.selectionChanges(), () -> repaint());
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        List<HitEllipses> hits = collectHits();
        if (hits.isEmpty()) {
            return null;
        }

        PingMapDisplay data = new PingMapDisplay(this, hits);
        return transformed(data);
    }

    private List<HitEllipses> collectHits() {
        Rectangle2D geoRect = getMapModule().getGeoRect();
        GeoTransform transform = getMapModule().getGeoTransform();

        return hitModel.getHitSet().getHits().stream()
                .<HitEllipses>mapMulti((hit, sink) -> {
                    List<PingEllipse> ellipses = collectEllipses(hit, geoRect, transform);
                    if (ellipses.isEmpty()) {
                        return;
                    }

                    sink.accept(new HitEllipses(hit, ellipses));
                })
                .toList();
    }

    private static List<PingEllipse> collectEllipses(Hit hit, Rectangle2D geoRect, GeoTransform transform) {
        // Each marker is keyed by its ping index. A marker is skipped when that ping has no
        // position or lies outside the visible geo rectangle.
        return hit.getMarkers().entrySet().stream()
                .<PingEllipse>mapMulti((entry, sink) -> {
                    GeoPoint geo = entry.getKey().getGeographicalPosition();
                    if (geo == null || !geoRect.contains(geo)) {
                        return;
                    }

                    PingEllipse ellipse = toEllipse(entry.getValue(), geo, transform);
                    sink.accept(ellipse);
                })
                .toList();
    }

    private static PingEllipse toEllipse(HitMarker marker, GeoPoint geo, GeoTransform transform) {
        Vec3 origin = marker.getOrigin();
        Vec3 diameter = marker.getSize();
        Matrix4 localToHeading = marker.getLocalToHeading();

        // Compute centre of ellipse, and the heading rotation
        Vec3 centre = localToHeading.multiplyPos(origin);
        Vec3 baseAxis = new Vec3(diameter.x(), 0f, 0f);
        // The angle is measured between the x diameter axis before and after the heading
        // transform, so it gives the ellipse's rotation.
        Vec3 headedAxis = localToHeading.multiplyVec(baseAxis);
        double angleRad = LinalgUtils.angle(headedAxis, baseAxis);

        // Project distance, and compute screen coordinates of ellipse
        GeoPoint projCentreGeo = Earth.getApproximateGeoPoint(geo, new Point2D.Double(centre.x(), centre.y()));
        // The edge point is offset from the centre by half the diameter along both x and y.
        GeoPoint projEdgeGeo = Earth.getApproximateGeoPoint(geo, new Point2D.Double(centre.x() + diameter.x() / 2.0, centre.y() + diameter.y() / 2.0));

        Point2D projCentrePix = transform.geoToPix(projCentreGeo);
        Point2D projEdgePix = transform.geoToPix(projEdgeGeo);

        // The difference of absolute pixel coordinates gives the semi-axes; for example, a centre
        // at (200, 150) and an edge at (206, 146) give semi-axes of 6 and 4.
        Point2D.Double semiAxesPix = new Point2D.Double(
                Math.abs(Math.abs(projCentrePix.getX()) - Math.abs(projEdgePix.getX())),
                Math.abs(Math.abs(projCentrePix.getY()) - Math.abs(projEdgePix.getY()))
        );

        return new PingEllipse(
                (float) projCentrePix.getX(),
                (float) projCentrePix.getY(),
                (float) semiAxesPix.getX(),
                (float) semiAxesPix.getY(),
                (float) angleRad
        );
    }

    @Override
    public void onActivate() {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (selected != null) {
            // firstKey picks the lowest ping index in the marker map's ordering, and that ping
            // becomes the selected ping.
            PingIndex key = selected.getMarkers().firstKey();
            pingSelection.setPingIndex(key);
            selectionModel.setSelected(selected);

            PingAnalysisOverlay analysisOverlay = getModuleManager().getModule(PingAnalysisOverlay.class);

            // The analysis view is pointed at the marker's origin for that same ping and is then
            // updated so the change shows.
            Vec3 headingAlignedPosition = selected.getMarkers().get(key).getOrigin();
            analysisOverlay.getView().setTarget(headingAlignedPosition);
            analysisOverlay.getView().update();
        }
    }

    /**
     * Repaints only when the hit actually changes, compared by reference, so repeated click tests
     * on the same hit do not repaint.
     */
    final void setSelected(@Nullable Hit selected) {
        if (this.selected != selected) {
            this.selected = selected;
            repaint();
        }
    }
}
