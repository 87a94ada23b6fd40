/*
 * Draws an echogram overlay with a vertical bar at every school ping that has both an echogram
 * ping for its time and a center depth, plus a circle at the current playback ping. createPainter
 * walks all schools in the registry and splits their pings into selected and other ones. It groups
 * each group's bars by pixel column and turns them into paths that MarkerPaintLayer strokes. The
 * layer repaints whenever the view, the schools, their selection or the current playback frame
 * changes.
 */
package no.torteno.profos.view;

import java.awt.BasicStroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.aspect.PerPingList;
import no.torteno.aspect.center.CenterPerPingAspect;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.lsss.ui.Painter;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.profos.core.ProfosSession;
import no.torteno.profos.core.work.ProfosDataIndex;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.range.Range2;
import no.torteno.tools.range.SortedRangeSet;

/**
 * Show a small marker for every ping of the schools.
 */
public class BeamTrackLayer extends EchogramLayer {

    /**
     * Each ping marker spans top ± HALF_WIDTH. The stroke is 2 * HALF_WIDTH wide with butt caps,
     * so bars do not grow past their interval ends.
     */
    public static final float HALF_WIDTH = 2f;
    /**
     * Both fields are taken from the plugin's session once, in the constructor, and kept for the
     * layer's lifetime.
     */
    private final SchoolRegistry model;
    private final ProfosDataIndex source;
    public static final BasicStroke STROKE = new BasicStroke(HALF_WIDTH * 2,
            BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);

    public BeamTrackLayer(OverlayContext<ProfosPlugin> context, EchogramView view) {
        super(context, view);
        ProfosSession session = context.getPlugin().getProfosData();
        model = session.getOmniStore();
        source = session.getDataIndex();
    }

    @Override
    protected void registerListeners(ListenerRegistry registry) {
        registry.register(getRepaint(), getView().getChanges(),
                model.getChangeTracker(),
                model.getDirtySchools(),
                model.getSelection().getChangeTracker(),
                source.getPlayback().getFrameChanges());
    }

    @Override
    protected Painter createPainter() {
        // With an empty visible range or no current ping, nothing is drawn.
        if (getView().getVisibleRange().isEmpty()) {
            return EMPTY_PAINTER;
        }
        DataEntry current = source.getPlayback().getCurrentFrame();
        if (current == null) {
            return EMPTY_PAINTER;
        }
        // These map a column to the vertical intervals of pings in that column, with selected
        // pings kept apart from all others.
        HashMap<Integer, SortedRangeSet<Float>> others = new HashMap<>();
        HashMap<Integer, SortedRangeSet<Float>> selection = new HashMap<>();
        // Positions of the current entry; several schools can hold that entry, so more than one
        // circle is possible.
        List<Point2D.Float> marker = new ArrayList<>();
        for (School school : model.getSchools()) {
            // The selection is asked per school, so an entry selected in one school is drawn as
            // selected only within that school.
            Set<DataEntry> subset = model.getSelection().getTeachers(school);
            // A ping counts as selected when its entry is among the school's selected entries.
            school.getAspects().getPerPing().forEach((entry, aspects) -> addPing(subset.contains(entry) ? selection : others,
                    entry, aspects, current, marker));
        }
        // Other pings become the first path and selected pings the second, and MarkerPaintLayer
        // draws them in that order.
        Path2D.Float otherSchoolsPath = toPath(others);
        Path2D.Float outlinePath = toPath(selection);
        Path2D.Float currentPath = toMarkers(marker);
        return new MarkerPaintLayer(this, otherSchoolsPath, outlinePath, currentPath);
    }

    private void addPing(Map<Integer, SortedRangeSet<Float>> target,
                         DataEntry entry, PerPingList aspects,
                         DataEntry current, List<Point2D.Float> marker) {
        // Pings without an echogram ping for their time are skipped.
        Ping location = source.findPingTime(entry);
        if (location == null) {
            return;
        }
        // Pings without a center depth are skipped too, because the bar is placed at that depth.
        CenterPerPingAspect depths = aspects.findAspect(CenterPerPingAspect.class);
        if (depths == null) {
            return;
        }
        // Rounding puts pings whose x values lie within half a pixel of the same integer into one
        // column; for example, x values of 49.6 and 50.4 both give column 50.
        int column = Math.round(getView().toX(PingMapping.instantToTimeValue(location.getTime()), PingMapping.TIME));
        float top = getView().toY(depths.getDepth(), null);
        addPoint(target, column, top);
        // The current ping gets a circle as well as its bar.
        if (entry.equals(current)) {
            marker.add(new Point2D.Float(column, top));
        }
    }

    public static void addPoint(Map<Integer, SortedRangeSet<Float>> target, int column, float top) {
        // Each column gets its own interval set on its first point. For example, top 100 adds [98,
        // 102].
        target.computeIfAbsent(column, key -> new SortedRangeSet<>())
                .addBounds(top - HALF_WIDTH,
                        top + HALF_WIDTH);
    }

    /**
     * Columns come in HashMap order, which does not matter because all segments of one path share
     * one stroke and one colour.
     */
    public static Path2D.Float toPath(Map<Integer, SortedRangeSet<Float>> markers) {
        Path2D.Float path = new Path2D.Float();
        // Each interval becomes a vertical segment at its column, which becomes a bar once stroked
        // with STROKE.
        markers.forEach((column, ranges) -> {
            // Each range starts its own subpath with moveTo, so separate bars are never joined to
            // each other.
            for (Range2<Float> range : ranges) {
                path.moveTo(column, range.lower);
                path.lineTo(column, range.upper);
            }
        });
        return path;
    }

    public static Path2D.Float toMarkers(Collection<Point2D.Float> positions) {
        Path2D.Float path = new Path2D.Float();
        // One ellipse is reused, and each append copies its current geometry into the path. The
        // circle is centred on the point: (50, 100) gives the box 46..54 by 96..104.
        Ellipse2D.Float ellipse = new Ellipse2D.Float(0, 0,
                4 * HALF_WIDTH, 4 * HALF_WIDTH);
        // An empty collection gives an empty path, which draws nothing.
        positions.forEach(position -> {
            ellipse.x = position.x - 2 * HALF_WIDTH;
            ellipse.y = position.y - 2 * HALF_WIDTH;
            path.append(ellipse, false);
        });
        return path;
    }
}
