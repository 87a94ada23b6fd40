// Stand-in for the desktop host's selection filters: each filter the user applies is handed to the listeners.
package no.torteno.lsss.gui;

import no.torteno.korona.filter.FilterEvent;
import no.torteno.tools.event.EventSource;

public class Filters {
    private final EventSource<FilterEvent> filterEvent = new EventSource<>();

    public EventSource<FilterEvent> getFilterEvent() {
        return filterEvent;
    }
}
