// Stand-in for the processing engine's data selection: one ping of a data context, found by its source key.
package no.torteno.korona.util.select;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.source.DataContext;

import org.jetbrains.annotations.Nullable;

public class DataSelection {
    private final DataContext context;
    private final long sourceKey;

    public DataSelection(DataContext context, long sourceKey) {
        this.context = context;
        this.sourceKey = sourceKey;
    }

    public DataContext getContext() {
        return context;
    }

    /** The selected ping, or null when the context holds no pings or not this one. */
    @Nullable
    public Ping getPing() {
        return context.getPings() == null ? null : context.getPings().getPing(sourceKey);
    }
}
