package no.torteno.prombe.lsss.schools;

import java.awt.geom.Path2D;
import java.util.NavigableSet;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.database.util.ObservationTime;
import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.prombe.lsss.engine.database.tables.Habitat2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.tools.range.Range2;
import no.torteno.tools.swing.PathBuilder;

/**
 * Builds a path of full-height rectangles covering the stored ping ranges and the pelagic scatter data.
 */
final class ScatterPathBuilder {

    private final PathBuilder pathBuilder;
    final ScatterLayer layer;

    /**
     * The whole path is built here; buildDrawable only finishes it.
     */
    ScatterPathBuilder(final ScatterLayer layer) {
        this.layer = layer;

        this.pathBuilder = new PathBuilder();

        for (PingRange visible : layer.database.getRanges()) {
            addExtent(visible);
        }

        // The pelagic set is cast to Scatter2D, so any other element type throws
        // ClassCastException in this loop, and a missing entry makes the loop throw
        // NullPointerException.
        for (Scatter2D pelagic : (NavigableSet<Scatter2D>) (NavigableSet) layer.database.getData().getTablesByType()
                .get(Habitat2D.PELAGIC_2D)) {
            addExtent(toExtent(pelagic));
        }
    }

    final Painter buildDrawable() {
        Path2D path = pathBuilder.build();
        // A null current point means no rectangle was added, so EMPTY is returned instead of an
        // empty stroked path.
        if (path.getCurrentPoint() == null) {
            return EchogramLayer.EMPTY_PAINTER;
        } else {
            return new StrokedPathDrawable(path);
        }
    }

    private void addExtent(final PingRange lsssSpan) {
        // The span is passed through toLsssRange, so callers hand in PROMBE-time ranges.
        PingRange timelineSpan = layer.session.getTimeline().toLsssRange((Range2) lsssSpan);
        // Find LSSS pixel extent of the range
        int left = (int) layer.getView().toX(timelineSpan.lower);
        int right = (int) layer.getView().toX(timelineSpan.upper);
        int top = 0;
        // Covers rows 0 through height - 1: a height of 200 gives rows 0 to 199.
        int bottom = layer.getView().getHeight() - 1;

        // Add a rectangle over the full layer height
        pathBuilder.addRect(left, top, right, bottom);
    }

    /**
     * Start is the frame ping nearest the row's time; end is the ping getPingCount() indices
     * later, capped at the frame's last ping: index 40 with count 10 ends at index 50.
     */
    private PingRange toExtent(final Scatter2D pelagicLine) {
        DataFileSet frame = layer.session.getCurrentFrame();

        PingIndex pelagicLeft = frame.getClosestPingIndex(PingMapping.ofTime(ObservationTime.toMillis(pelagicLine.getCompId())), PingMapping.TIME);

        return PingRange.ofUnsorted(
            pelagicLeft,
            frame.getPingIndices().get(Math.min(pelagicLeft.getPingNumber() + pelagicLine.getPingCount(),
                    frame.getPingIndices().size() - 1))
        );
    }

}
