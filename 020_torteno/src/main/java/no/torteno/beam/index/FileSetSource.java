/*
 * Acts as the data-file factory for a FilePair. The idx file is read through IndexReader in the
 * constructor, with both paths and the dataset, so any read failure shows up when the factory is
 * created. createSource then builds a SonarFrame over the same pair and dataset.
 */
package no.torteno.beam.index;

import no.torteno.korona.data.file.DataOptions;
import no.torteno.korona.data.file.DataFileFactory;
import no.torteno.korona.data.io.index.IndexReader;
import no.torteno.korona.data.DataStore;
import no.torteno.korona.data.util.DataDefaults;
import no.torteno.tools.concurrent.CancelToken;

/**
 * Data source based on SH80 index files.
 */
class FileSetSource extends DataFileFactory {
    private final FilePair file;
    private final DataStore dataset;

    FileSetSource(FilePair file, DataStore dataset) {
        super(IndexReader.read(file.getIdxPath(), file.getPaths(), dataset));
        this.file = file;
        this.dataset = dataset;
    }

    public DataOptions createSource(DataDefaults defaults, CancelToken cancelToken) {
        return new SonarFrame(file, dataset, defaults, cancelToken);
    }
}
