// Stand-in for the desktop host's data layer of a plug-in's pings: the ping ranges of the plug-in's data that the user
// has excluded.
package no.torteno.lsss.layers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LsssContext;
import no.torteno.tools.event.ChangeSignal;

/**
 * Excluded ranges include both their end pings; each change fires the change signal.
 */
public class DataLayer {
    private final DataFileSet data;
    private final List<PingRange> excluded = new CopyOnWriteArrayList<>();
    private final ChangeSignal changes = new ChangeSignal();

    public DataLayer(DataFileSet data) {
        this.data = data;
    }

    public void exclude(PingRange range) {
        excluded.add(range);
        changes.fire();
    }

    /** Takes the pings of a range out of the excluded ranges, splitting those it lies inside. */
    public void include(PingRange range) {
        List<PingRange> kept = new ArrayList<>();
        for (PingRange r : excluded) {
            if (r.upper.compareTo(range.lower) < 0 || r.lower.compareTo(range.upper) > 0) {
                kept.add(r);
                continue;
            }
            PingIndex before = data.previous(range.lower);
            if (r.lower.compareTo(range.lower) < 0 && before != null) {
                kept.add(PingRange.ofUnsorted(r.lower, before));
            }
            PingIndex after = data.next(range.upper);
            if (r.upper.compareTo(range.upper) > 0 && after != null) {
                kept.add(PingRange.ofUnsorted(after, r.upper));
            }
        }
        excluded.clear();
        excluded.addAll(kept);
        changes.fire();
    }

    public List<PingRange> getExcludedRanges() {
        return List.copyOf(excluded);
    }

    public boolean isExcluded(PingIndex ping) {
        return excluded.stream().anyMatch(r -> r.lower.compareTo(ping) <= 0 && r.upper.compareTo(ping) >= 0);
    }

    /** Whether some ping of a range is excluded. */
    public boolean overlaps(PingRange range) {
        return excluded.stream().anyMatch(r -> r.lower.compareTo(range.upper) <= 0 && r.upper.compareTo(range.lower) >= 0);
    }

    public ChangeSignal getChangeSignal() {
        return changes;
    }

    /** The host redraws the layer for its current file selection: the stand-in tells the layer's listeners. */
    public void refresh(LsssContext context, FileSelection selection) {
        changes.fire();
    }
}
