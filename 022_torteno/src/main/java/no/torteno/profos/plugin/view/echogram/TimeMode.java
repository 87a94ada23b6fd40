/*
 * Scrolls an echogram to follow a PROFOS ping. apply finds the echogram ping nearest in time.
 * Under CENTER_WHEN_NEEDED it leaves the view alone when that ping is visible; otherwise it moves
 * a window of the same width so that the ping sits in its middle.
 */
package no.torteno.profos.plugin.view.echogram;

import java.util.List;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.echogram.view.EchogramView;

/**
 * How the echogram follows the current PROFOS ping: scrolled so that the ping is in the middle, whenever it is out of
 * view or always. The echogram keeps its width in pings.
 */
public enum TimeMode {
    CENTER_WHEN_NEEDED("Center when needed", "Center the echogram on the PROFOS ping when the ping is out of view"),
    ALWAYS_CENTERED("Always centered", "Keep the echogram centered on the PROFOS ping");

    private final String label;
    private final String description;

    TimeMode(String label, String description) {
        this.label = label;
        this.description = description;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Scrolls the echogram, which shows the visible pings, to the echogram ping nearest in time to the given one.
     */
    public void apply(EchogramView echogram, PingRange visible, Ping ping) {
        DataFileSet pings = echogram.getDataFileSet();
        PingIndex target = pings.getClosestPingIndex(PingMapping.instantToTimeValue(ping.getTime()), PingMapping.TIME);
        // Both ends of the visible range count as in view.
        boolean inView = visible.lower.compareTo(target) <= 0 && target.compareTo(visible.upper) <= 0;
        if (this == CENTER_WHEN_NEEDED && inView)
            return;
        List<PingIndex> all = pings.getPingIndices();
        // The width is the number of index steps between the visible ends, and the new range spans
        // the same number.
        int width = all.indexOf(visible.upper) - all.indexOf(visible.lower);
        // Centered on the target, moved back inside the file at either end.
        int first = Math.max(0, Math.min(all.indexOf(target) - width / 2, all.size() - 1 - width));
        // For example, with 100 pings and a width of 20, a target at 95 gives first 79 and the
        // range 79 to 99, while a target at 5 gives first 0 and the range 0 to 20.
        echogram.setVisibleRange(PingRange.ofUnsorted(all.get(first), all.get(first + width)));
    }
}
