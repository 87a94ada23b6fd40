// Stand-in for the processing engine's selection request: a view asks the plug-ins to select the items a filter
// accepts, changing the selection by a mode.
package no.torteno.korona.selection;

import no.torteno.korona.data.util.region.ExtentFilter;
import no.torteno.tools.selection.SelectionMode;

public class SelectionRequest {
    private final ExtentFilter filter;
    private final SelectionMode mode;

    public SelectionRequest(ExtentFilter filter, SelectionMode mode) {
        this.filter = filter;
        this.mode = mode;
    }

    public ExtentFilter getFilter() {
        return filter;
    }

    public SelectionMode getMode() {
        return mode;
    }
}
