// Stand-in for the processing engine's time transform of a view: times to pixel columns over its visible pings.
package no.torteno.korona.util.transform;

import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.echogram.view.EchogramView;

public class TimeTransform {
    private final EchogramView view;

    public TimeTransform(EchogramView view) {
        this.view = view;
    }

    /** The pings the view shows now. */
    public PingRange getVisiblePeriod() {
        return view.getVisibleRange();
    }

    /** The pixel column of a time (epoch milliseconds). */
    public float toScreen(long epochMillis) {
        return view.toX(PingMapping.ofTime(epochMillis), PingMapping.TIME);
    }
}
