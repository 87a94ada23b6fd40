// Stand-in for the processing engine's data layer: one opened data file with its data set.
package no.torteno.korona.data.layer;

import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.file.DataOptions;

public class Layer {
    private final DataFile source;
    private final DataOptions options;

    public Layer(DataFile source, DataOptions options) {
        this.source = source;
        this.options = options;
    }

    public DataFile getSource() {
        return source;
    }

    public DataOptions getOptions() {
        return options;
    }
}
