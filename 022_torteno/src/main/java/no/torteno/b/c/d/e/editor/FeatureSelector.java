package no.torteno.b.c.d.e.editor;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.profos.model.Ping;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.TargetInfo;
import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.playback.GridMath;
import no.torteno.echo.view.export.RectangleSelectTool;
import no.torteno.echo.view.export.ViewContext;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.aspect.PerPingList;
import no.torteno.aspect.center.CenterPerPingAspect;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.omni.node.PingCanvas;

import org.jspecify.annotations.Nullable;

final class FeatureSelector extends RectangleSelectTool {

    FeatureSelector(ViewContext context) {
        super(context);
    }

    @Override
    protected void applySelection(SchoolRegistry schoolRegistry, PingCanvas canvas, Ping ping,
            Rectangle2D bounds, boolean append) {
        // The rectangle comes in screen pixels; the school bounds, the ping's target and the school
        // centres are in ping coordinates, so it is mapped there.
        Rectangle2D pingBounds = toPingRect(bounds, canvas);
        // Schools and the ping are found with the ping rectangle, whatever branch below is
        // taken.
        Collection<School> selectedSchools = featuresInRect(schoolRegistry, ping, pingBounds);
        Collection<TargetInfo> selectedPing = pointInRect(ping.getTarget(), canvas, pingBounds);
        Map<School, Set<DataEntry>> selectedKeys;
        // A click yields a zero-size rectangle, which intersects nothing, so it needs its own
        // path.
        if (bounds.isEmpty()) {
            // A single click selects the centres of the clicked schools
            bounds = new Rectangle2D.Double(-Double.MAX_VALUE, -Double.MAX_VALUE,
                    Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
            // Only the schools already hit by the click are checked, against bounds that contain
            // every point, so each hit school with an entry for this frame is taken.
            selectedKeys = mapSelectedFeatures(selectedSchools, ping.getEntry(), canvas, bounds);
        } else {
            // when selecting, search globally, not only in the selected schools.
            selectedKeys = mapSelectedFeatures(schoolRegistry.getSchools(), ping.getEntry(),
                    canvas, pingBounds);
        }
        applyToSets(selectedSchools, selectedPing, selectedKeys, append);
    }

    /**
     * Maps a screen rectangle to ping coordinates of the given canvas. Screen y runs opposite to
     * ping y, so the mapped corners are taken as a diagonal.
     */
    private static Rectangle2D toPingRect(Rectangle2D bounds, PingCanvas canvas) {
        Rectangle2D rect = new Rectangle2D.Double();
        rect.setFrameFromDiagonal(canvas.screenToPing(new Point2D.Double(bounds.getMinX(), bounds.getMinY())),
                canvas.screenToPing(new Point2D.Double(bounds.getMaxX(), bounds.getMaxY())));
        return rect;
    }

    private static Collection<School> featuresInRect(SchoolRegistry registry,
            Ping echogram, Rectangle2D bounds) {
        List<School> selected = new ArrayList<>();
        for (School school : registry.getSchools()) {
            MaskSet mask = school.getMask().getMask(echogram.getEntry());
            if (mask == null) {
                continue;
            }
            Rectangle2D maskBounds = GridMath.computeBounds(mask, echogram);
            // Rectangle2D.intersects is false for an empty rectangle, so a click falls through to
            // the point test on the school's bounds.
            if (maskBounds.intersects(bounds) || bounds.isEmpty() && maskBounds.contains(bounds.getX(),
                    bounds.getY())) {
                selected.add(school);
            }
        }
        return selected;
    }

    /**
     * Returns at most one target, the ping's; a ping without a target or one projected outside the
     * bounds gives an empty list.
     */
    private static Collection<TargetInfo> pointInRect(@Nullable TargetInfo ping, PingCanvas canvas, Rectangle2D bounds) {
        if (ping == null) {
            return List.of();
        }
        Point2D p = canvas.fromSceneCoords(ping.getPosition(), 0);
        if (bounds.contains(p)) {
            return List.of(ping);
        } else {
            return List.of();
        }
    }

    /**
     * Each school whose centre for this frame lies in the bounds maps to a one-element set holding
     * just this frame's key. Schools with no aspect entry for the key are skipped.
     */
    private static Map<School, Set<DataEntry>> mapSelectedFeatures(Collection<School> features,
            DataEntry key, PingCanvas canvas, Rectangle2D bounds) {
        Map<School, Set<DataEntry>> selectedKeys = new HashMap<>();
        for (School school : features) {
            PerPingList entry = school.getAspectEntry(key);
            if (entry == null) {
                continue;
            }
            CenterPerPingAspect center = entry
                    .findAspect(CenterPerPingAspect.class);
            if (bounds.contains(canvas.fromSceneCoords(new GeoPoint(center.getCenter().getX(), center.getCenter().getY()), center.getDepth()))) {
                selectedKeys.put(school, Set.of(key));
            }
        }
        return selectedKeys;
    }

}
