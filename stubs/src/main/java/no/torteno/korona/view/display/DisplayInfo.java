// Stand-in for the processing engine's display information: what a view's display shows.
package no.torteno.korona.view.display;

import no.torteno.tools.range.ValueRange;

public final class DisplayInfo {
    private final ValueRange depthRange;

    public DisplayInfo(ValueRange depthRange) {
        this.depthRange = depthRange;
    }

    /** The range of values (Sv, dB) the display's colours span. */
    public ValueRange getDepthRange() {
        return depthRange;
    }
}
