// Stand-in for the desktop host's echogram view: pings across from left to right, range down, in pixels.
package no.torteno.lsss.echogram.view;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.model.DataSource;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.selection.SelectionRequest;
import no.torteno.lsss.gui.AreaEvent;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.progress.Observable;

import org.jspecify.annotations.Nullable;

/**
 * Shows the visible pings of its data file set across the full width and the ranges from {@code topRange} to {@code bottomRange}
 * down the full height.
 */
public class EchogramView {
    private DataFileSet dataFileSet;
    private final int width;
    private final int height;
    private final float topRange;
    private final float bottomRange;
    private final ChangeSignal changes = new ChangeSignal();
    private final EventSource<AreaEvent> areaEvent = new EventSource<>();
    private final Observable<SelectionRequest> selectionRequests = new Observable<>();
    @Nullable
    private PingRange visibleRange;

    public EchogramView(DataFileSet dataFileSet, int width, int height, float topRange, float bottomRange) {
        this.dataFileSet = dataFileSet;
        this.width = width;
        this.height = height;
        this.topRange = topRange;
        this.bottomRange = bottomRange;
    }

    /** The areas the user drags on the view, with how each changes the selection. */
    public EventSource<AreaEvent> getAreaEvent() {
        return areaEvent;
    }

    public DataFileSet getDataFileSet() {
        return dataFileSet;
    }

    /** The selections the user asks for on the view (a drawn region and how it changes the selection). */
    public Observable<SelectionRequest> getSelectionRequests() {
        return selectionRequests;
    }

    /** The source of the pings the view shows. */
    public DataSource getActiveSource() {
        return new DataSource(dataFileSet);
    }

    /**
     * Shows other pings (all of them until scrolled).
     */
    protected void setDataFileSet(DataFileSet dataFileSet) {
        this.dataFileSet = dataFileSet;
        visibleRange = null;
        changes.fire();
    }

    /**
     * The pings the view shows across its width: all of its data file set (its first to its last ping) until
     * {@link #setVisibleRange} scrolls it.
     */
    public PingRange getVisibleRange() {
        PingRange all = dataFileSet.getTotalRange();
        return visibleRange != null ? visibleRange
                : all.isEmpty() ? all : PingRange.ofUnsorted(all.lower, dataFileSet.previous(all.upper));
    }

    /**
     * Scrolls or zooms the view to show the given pings across its width; null shows all of them again.
     */
    public void setVisibleRange(@Nullable PingRange range) {
        visibleRange = range;
        changes.fire();
    }

    /**
     * Fired when the view is scrolled, zoomed or shows other pings.
     */
    public ChangeSignal getChanges() {
        return changes;
    }

    /**
     * The x pixel of a position along the pings; the first visible ping is at 0 and the last at the full width.
     */
    public float toX(double value, PingMapping mapping) {
        double first = mapping.positionOf(getVisibleRange().lower);
        double span = mapping.extent(getVisibleRange());
        return (float) (span == 0 ? 0 : (value - first) / span * width);
    }

    /** The x pixel of a ping by its number. */
    public float indexToX(long pingNumber) {
        return toX(pingNumber, PingMapping.PINGS);
    }

    /**
     * The x pixel of a ping.
     */
    public float toX(PingIndex ping) {
        return toX(PingMapping.instantToTimeValue(ping.getInstant()), PingMapping.TIME);
    }

    /**
     * The position along the pings at an x pixel (the inverse of {@link #toX(double, PingMapping)}).
     */
    public double valueAt(double x, PingMapping mapping) {
        return mapping.positionOf(getVisibleRange().lower) + x / width * mapping.extent(getVisibleRange());
    }

    /**
     * The ping nearest to an x pixel.
     */
    public PingIndex pingAt(double x) {
        return dataFileSet.getClosestPingIndex(valueAt(x, PingMapping.TIME), PingMapping.TIME);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The y pixel of a range at the given ping.
     */
    public float toY(float range, PingIndex ping) {
        return toY(range);
    }

    /**
     * The y pixel of a range.
     */
    public float toY(float range) {
        return (range - topRange) / (bottomRange - topRange) * height;
    }

    /**
     * The range at a y pixel (the inverse of {@link #toY(float)}).
     */
    public float rangeAt(double y) {
        return (float) (topRange + y / height * (bottomRange - topRange));
    }

    /** The ranges shown from the top to the bottom of the view. */
    public float getTopRange() {
        return topRange;
    }

    public float getBottomRange() {
        return bottomRange;
    }
}
