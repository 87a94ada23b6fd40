/*
 * Turns a rubber-band rectangle or a click on the vertical view into a school, target and center
 * selection. The rectangle is converted from java pixels to map units. Schools whose grid bounds
 * on the current ping meet it are collected, and the current target is kept if it lies inside. A
 * map of school to ping id is built for centers. For a click, centers come from the hit schools at
 * any position; for a drag, they come from every school whose position lies in the rectangle. The
 * results are passed to the inherited applySelection together with the add flag.
 */
package no.torteno.school.overlay;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.profos.data.ping.PingId;
import no.torteno.profos.data.ping.PolarPoint;
import no.torteno.profos.data.ping.Sample;
import no.torteno.profos.data.ping.grid.SampleGrid;
import no.torteno.profos.features.school.edit.AbstractSelectionFilter;
import no.torteno.profos.features.school.edit.SelectionContext;
import no.torteno.profos.gui.ByteArrayUtils;
import no.torteno.omni.node.AbstractMapView;
import no.torteno.profos.model.PingEntity;
import no.torteno.profos.model.SurveyDataSet;
import no.torteno.profos.model.components.ComponentHolder;
import no.torteno.profos.model.components.types.PositionComponent;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

final class SelectionFilter extends AbstractSelectionFilter {

    SelectionFilter(SelectionContext context) {
        super(context);
    }

    @Override
    protected void collectSelection(
            SurveyDataSet model,
            AbstractMapView view,
            Sample sample,
            Rectangle2D javaRectangle,
            boolean add) {
        // All hit tests below run in map units, so the pixel rectangle is converted first.
        final Rectangle2D screenRectangle = toScreenRect(javaRectangle, view);
        final Collection<PingEntity> schoolPings = schoolsWithin(model, sample, screenRectangle);

        final Collection<PolarPoint> targetPings = pingWithin(sample.getTarget(), view, screenRectangle);

        final Map<PingEntity, Set<PingId>> selectedCenters;

        // An empty rectangle is treated as a click.
        if (javaRectangle.isEmpty()) {
            // Only interested in schools
            selectedCenters = schoolPingMap(schoolPings, sample.getPingId(), view,
                    new Rectangle2D.Double(
                            -Double.MAX_VALUE, -Double.MAX_VALUE,
                            Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY));
        }
        else {
            // For a drag, centers are taken from every school, not only those whose grid bounds
            // were hit.
            selectedCenters = schoolPingMap(model.getSchools(), sample.getPingId(),
                    view, screenRectangle);
        }

        applySelection(schoolPings, targetPings,
                selectedCenters, add);
    }

    /**
     * Transform the rectangle to screen coordinates.
     *
     * @param rect The rectangle in map coordinates
     * @param view The view
     * @return The screen coordinates
     */
    private static Rectangle2D toScreenRect(Rectangle2D rect, AbstractMapView view) {
        // Maps the java corner (minX, maxY) to map coordinates as the origin and converts the size
        // with the pixel size; 10 by 20 pixels at 0.5 becomes 5 by 10.
        final float scale = view.getPixelSize();
        final Point2D topLeft = view.javaToMap(new Point2D.Double(
                rect.getMinX(),
                rect.getMaxY()
        ));
        return new Rectangle2D.Double(topLeft.getX(), topLeft.getY(),
                rect.getWidth() * scale, rect.getHeight() * scale);
    }

    private static Collection<PingEntity> schoolsWithin(
            SurveyDataSet model,
            Sample sample,
            Rectangle2D screenRect) {
        final List<PingEntity> sapSchoolPings = new ArrayList<>();

        // Find schools that lies within selection rectangle
        for (PingEntity schoolPing : model.getSchools()) {
            final SampleGrid grid = schoolPing.getGrids().getGrid(sample.getPingId());

            if (grid == null) {
                continue;
            }

            final Rectangle2D rectangle = ByteArrayUtils.getBounds(grid, sample);

            // Rectangle2D.intersects is false for an empty rectangle, so a click instead hits a
            // school whose bounds contain the click point; && binds before ||.
            if (rectangle.intersects(screenRect) || screenRect.isEmpty() && rectangle.contains(screenRect.getX(), screenRect.getY())) {
                sapSchoolPings.add(schoolPing);
            }
        }
        return sapSchoolPings;
    }

    private static Collection<PolarPoint> pingWithin(
            @Nullable PolarPoint eko,
            AbstractMapView view,
            Rectangle2D screenRect) {
        // Without a current target there is nothing to select.
        if (eko == null) {
            return List.of();
        }
        // Rectangle2D.contains is false for a zero-size rectangle, so a plain click never selects
        // the target.
        if (screenRect.contains(view.targetToMap(eko))) {
            return List.of(eko);
        }
        else {
            return List.of();
        }
    }

    private static Map<PingEntity, Set<PingId>> schoolPingMap(
            Collection<PingEntity> schoolsPings,
            PingId pingId,
            AbstractMapView view,
            Rectangle2D screenRect) {
        final Map<PingEntity, Set<PingId>> selection = new HashMap<>();

        // Find the target pings that lie within the selection rectangle
        for (PingEntity schoolPing : schoolsPings) {

            // Schools without a holder for this ping have no position here and are skipped.
            final ComponentHolder holder = schoolPing.getHolder(pingId);
            if (holder == null) {
                continue;
            }
            final PositionComponent position = holder.getComponent(PositionComponent.class);
            final GeoPoint geoPoint = position.getPosition();
            final Point2D screenPoint = view.geoToMap(geoPoint, position.getDepth());
            if (screenRect.contains(screenPoint)) {
                // Each matching school maps to a single-element set holding only the current ping
                // id.
                selection.put(schoolPing, Set.of(pingId));
            }
            
        }
        return selection;
    }
}
