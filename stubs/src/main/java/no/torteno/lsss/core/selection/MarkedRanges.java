// Stand-in for the desktop host's marked ping ranges of the echogram (ranges the user marks as excluded) and their
// events.
package no.torteno.lsss.core.selection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.tools.event.EventSource;

public class MarkedRanges {
    /** A range marked or unmarked ({@code mark}), or another change of the range's state. */
    public record RangeEvent(PingRange range, boolean mark) {
        public PingRange getRange() {
            return range;
        }

        public boolean isMark() {
            return mark;
        }
    }

    private final List<PingRange> marked = new CopyOnWriteArrayList<>();
    private final EventSource<RangeEvent> events = new EventSource<>();

    public EventSource<RangeEvent> getEvents() {
        return events;
    }

    public void mark(PingRange range) {
        marked.add(range);
        events.fire(new RangeEvent(range, true));
    }

    public void unmark(PingRange range) {
        marked.remove(range);
        events.fire(new RangeEvent(range, true));
    }

    public boolean isMarked(PingRange range) {
        return marked.contains(range);
    }
}
