/*
 * Asks the Prombe plugin's engine database to load the scatter data of a fixed scope and returns
 * the intervals it reports. Host and scope are set once at construction, and every list call loads
 * again.
 */
package no.torteno.prombe.lsss.engine.database.query;

import java.util.List;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LsssContext;
import no.torteno.prombe.lsss.PrombeApp;

/**
 * What a store of a scope would write: its complete intervals that are neither stored nor excluded.
 */
public final class SchoolQuery {
    private final LsssContext host;
    private final PingRange scope;

    public SchoolQuery(LsssContext host, PingRange scope) {
        this.host = host;
        this.scope = scope;
    }

    public List<PingRange> list() {
        return host.getPlugin(PrombeApp.class).getEngine().getDatabase().loadScatterData(scope).getIntervals();
    }
}
