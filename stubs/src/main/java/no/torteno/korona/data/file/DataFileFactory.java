// Stand-in for the processing engine's data file factory: the summary of a data file and its reading.
package no.torteno.korona.data.file;

import no.torteno.korona.data.util.DataDefaults;
import no.torteno.tools.concurrent.CancelToken;

public abstract class DataFileFactory {
    private final DataSummary summary;

    protected DataFileFactory(DataSummary summary) {
        this.summary = summary;
    }

    public DataSummary getSummary() {
        return summary;
    }

    public abstract DataOptions createSource(DataDefaults defaults, CancelToken cancel);
}
