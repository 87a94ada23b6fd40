// Stand-in for the processing engine's ping reader of a data set: what it reads a ping with.
package no.torteno.korona.data.model;

import java.util.List;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.source.DataContext;

/**
 * A data set's reader is also the data context of the pings it reads (its channels from the set's pings).
 */
public class DataSource extends DataContext {
    private final DataInfo info;

    public DataSource(DataInfo info) {
        super(List.of());
        this.info = info;
    }

    /** A source reading the given pings. */
    public DataSource(DataFileSet pings) {
        this(DataContext.of(pings.isEmpty() ? List.of() : pings.getPingIndices().stream().map(pings::getPing).toList()),
                pings);
    }

    private DataSource(DataContext context, DataFileSet pings) {
        super(context.getSetup(), context.getCategories());
        this.info = null;
        setPings(pings);
    }

    /** The pings the source has read; none before. */
    public DataFileSet getData() {
        return getPings() == null ? DataFileSet.empty() : getPings();
    }

    /** Whether the source reads no pings. */
    public boolean isEmpty() {
        return getPings() == null || getPings().isEmpty();
    }
}
