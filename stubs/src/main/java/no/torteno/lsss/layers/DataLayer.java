// Stand-in for the desktop host's data layer of a plug-in's pings: the ping ranges of the plug-in's data that the user
// has excluded.
package no.torteno.lsss.layers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LsssContext;
import no.torteno.tools.event.ChangeSignal;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Excluded ranges include both their end pings; each change fires the change signal.
 */
public class DataLayer {
    private final Supplier<DataFileSet> data;
    private final List<PingRange> excluded = new CopyOnWriteArrayList<>();
    private final ChangeSignal changes = new ChangeSignal();
    private volatile boolean loading;

    public DataLayer(DataFileSet data) {
        this(() -> data);
    }

    /** A layer over the plug-in's pings loaded at each use. */
    public DataLayer(Supplier<DataFileSet> data) {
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
            PingIndex before = data.get().previous(range.lower);
            if (r.lower.compareTo(range.lower) < 0 && before != null) {
                kept.add(PingRange.ofUnsorted(r.lower, before));
            }
            PingIndex after = data.get().next(range.upper);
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

    /** Whether work files are being read into the layer. */
    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /** Includes every ping again. */
    public void clear() {
        excluded.clear();
        changes.fire();
    }

    /**
     * The excluded ranges that end at or after a ping (epoch milliseconds of their end pings), as a work file keeps
     * them.
     */
    public Element toElement(PingIndex from) {
        Element element = DocumentHelper.createElement("excluded");
        for (PingRange range : excluded) {
            if (range.upper.compareTo(from) >= 0) {
                element.addElement("range").addAttribute("from", Long.toString(range.lower.getInstant().toEpochMilli()))
                        .addAttribute("to", Long.toString(range.upper.getInstant().toEpochMilli()));
            }
        }
        return element;
    }

    /** Excludes the ranges a work file kept (the element or its {@code excluded} child), each once. */
    public void load(Element workFile) {
        Element ranges = "excluded".equals(workFile.getName()) ? workFile : workFile.element("excluded");
        if (ranges == null) {
            return;
        }
        for (Element range : ranges.elements("range")) {
            PingIndex lower = data.get().getClosestPingIndex(PingMapping.ofTime(Long.parseLong(range.attributeValue("from"))),
                    PingMapping.TIME);
            PingIndex upper = data.get().getClosestPingIndex(PingMapping.ofTime(Long.parseLong(range.attributeValue("to"))),
                    PingMapping.TIME);
            if (lower != null && upper != null) {
                PingRange read = PingRange.ofUnsorted(lower, upper);
                if (!excluded.contains(read)) {
                    excluded.add(read);
                }
            }
        }
        changes.fire();
    }

    public ChangeSignal getChangeSignal() {
        return changes;
    }

    /** The host redraws the layer for its current file selection: the stand-in tells the layer's listeners. */
    public void refresh(LsssContext context, FileSelection selection) {
        changes.fire();
    }
}
