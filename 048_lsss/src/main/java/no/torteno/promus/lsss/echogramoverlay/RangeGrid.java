/*
 * Builds the outline grid for a HighlightOverlay: one full-height rectangle per ping range, taken
 * from the owner's selected region and from the pelagic scatters of its selected survey. All
 * ranges are read once in the constructor, so a new RangeGrid is needed whenever the owner's
 * selection, database or height changes. buildData turns the accumulated rectangles into one path,
 * or into null when nothing was added.
 */
package no.torteno.promus.lsss.echogramoverlay;

import java.awt.geom.Path2D;
import java.util.Objects;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.database.util.DatabaseTime;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.promus.lsss.engine.database.tables.ScatterType;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.tools.swing.GridLineBuilder;

import org.jspecify.annotations.Nullable;

final class RangeGrid {
    /**
     * Collects one rectangle per range, and build() later merges them into a single path.
     */
    private final GridLineBuilder gridBuilder;
    final HighlightOverlay owner;

    RangeGrid(HighlightOverlay owner) {
        this.owner = Objects.requireNonNull(owner);

        gridBuilder = new GridLineBuilder();
        // Either source may be null; if both are null the grid stays empty and buildData returns
        // null.
        if (owner.selectedRegion != null) {
            for (PingRange pingRange : owner.selectedRegion.getPingRanges(owner.database.getSession(), owner.rangeConverter.getDataManager().getDataFileSet())) {
                addRange(pingRange);
            }
        }
        if (owner.selectedSurvey != null) {
            for (Scatter3D scatter3D : owner.selectedSurvey.getScatters().get(ScatterType.PELAGIC)) {
                addRange(toRange(scatter3D));
            }
        }
    }

    final @Nullable OverlayDisplayData buildData() {
        Path2D path = gridBuilder.build();
        // A path with no current point has no segments, meaning no range was added.
        if (path.getCurrentPoint() == null) {
            return null;
        }
        return new GridDisplayData(path);
    }

    private void addRange(PingRange range) {
        // Align the range to the LSSS ping grid
        range = owner.rangeConverter.getPingConverter().otherToClosestLsss(range);

        int x0 = owner.getPingSettings().pingIndexToXIndex(range.begin());
        int x1 = owner.getPingSettings().pingIndexToXIndex(range.end());
        // The rectangle covers the whole overlay height, from row 0 to height - 1.
        int y0 = 0;
        int y1 = owner.getHeight() - 1;

        gridBuilder.rectangle(x0, y0, x1, y1);
    }

    /**
     * The range starts at the ping closest to the scatter's time and ends getPingCount pings
     * later. For example, a begin ping of 500 with a count of 20 gives an end ping of 520, clamped
     * to the data file set's last ping if it runs past it.
     */
    private PingRange toRange(Scatter3D scatter3D) {
        DataFileSet dataFileSet = owner.rangeConverter.getDataManager().getDataFileSet();
        PingIndex begin = dataFileSet.getClosestPingIndex(PingMapping.instantToTimeValue(DatabaseTime.toInstant(scatter3D)), PingMapping.TIME);
        PingIndex end = dataFileSet.getPingIndexClamped(begin.getPingNumber() + scatter3D.getPingCount());
        return PingRange.of(begin, end);
    }
}
