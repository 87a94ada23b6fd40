/*
 * Answers whether a ping key passes a mutable filter; callers change the filter through getFilter,
 * and accepts delegates to it.
 */
package no.torteno.prombe.lsss.engine.context;

import no.torteno.korona.data.ping.PingKey;
import no.torteno.tools.util.Filter;
import no.torteno.tools.util.MutableFilter;

public class Selector {

    private final Filter<PingKey> filter = new MutableFilter<>();

    Selector() {};

    public boolean accepts(PingKey level) {
        return filter.accepts(level);
    }

    public Filter<PingKey> getFilter() {
        return filter;
    }
}
