/*
 * Collects one full-height rectangle per selected time range into a single path for ScatterView.
 * It uses the owner's school summary ranges and the ping ranges of its pelagic scatters.
 * ScatterView creates a new builder on every createPainter call. buildLayer then returns the
 * shared empty painter if nothing was added, or otherwise a PathPainter for the path.
 */
package no.torteno.promus.lsss.browser.layer;

import java.awt.geom.Path2D;
import java.util.NavigableSet;

import no.torteno.korona.data.grid.EchoGrid;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.sample.SampleLookup;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.promus.lsss.engine.database.ScatterTimes;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.lsss.ui.Painter;
import no.torteno.promus.lsss.engine.database.tables.SchoolType;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.ui.Dialogs;

final class PathBuilder {
    private final Path2D pathBuilder;
    final ScatterView owner;


    /**
     * All the selections from this owner are added as scatters or school
     * intervals: one path segment each.
     */
    PathBuilder(ScatterView owner) {
        this.owner = owner;

        pathBuilder = new Path2D.Float();

        // Either selection may be null; a null selection simply adds no rectangles.
        if (owner.schoolSelection != null) {
            for (PingRange schoolInterval : owner.schoolSelection.getSchoolSummaries()) {
                addRange(schoolInterval);
            }
        }

        if (owner.dataSelection != null) {
            // Only the PELAGIC entry of the scatter map is read; scatters of any other school type
            // are not drawn.
            NavigableSet<Scatter3D> pelagic =
                    (NavigableSet<Scatter3D>) (NavigableSet) owner.dataSelection.getScatters().get(SchoolType.PELAGIC);

            for (Scatter3D scatter : pelagic) {
                addRange(toRange(scatter));
            }
        }
    }


    final Painter buildLayer() {
        Path2D path = pathBuilder;

        // A path with no current point has had no rectangle appended.
        if (path.getCurrentPoint() == null) {
            return EchogramLayer.EMPTY_PAINTER;
        }

        return new PathPainter(path);
    }


    private void addRange(PingRange range) {
        // The range is converted to the LSSS ping space before the view maps it to pixels.
        range = owner.dataSource.getDataSource().toLsssRange(range);

        int left = (int) owner.getView().toX(range.lower);
        int right = (int) owner.getView().toX(range.upper);
        // Each rectangle spans the full view height, from row 0 to height minus 1.
        int top = 0;
        int bottom = owner.getView().getHeight() - 1;

        Dialogs.appendRectangle(pathBuilder, left, top, right, bottom);
    }


    /**
     * The start ping is found from the scatter's start time, and the end ping from the start index
     * plus the ping count. For example, start index 1000 and 25 pings give an end lookup at index
     * 1025. ofUnsorted accepts the two pings in either order.
     */
    private PingRange toRange(Scatter3D scatter) {
        EchoGrid echoGrid = owner.dataSource.getGrid().getEchoGrid();
        PingIndex start = echoGrid.find(SampleLookup.fromTime(ScatterTimes.getStartTime(scatter)), SampleLookup.START);
        return PingRange.ofUnsorted(start, echoGrid.find(start.getIndex() + scatter.getPingCount(), SampleLookup.END));
    }
}
