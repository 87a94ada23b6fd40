package no.torteno.beam.index;

import no.torteno.korona.data.files.DataFrame;
import no.torteno.korona.data.files.DataSource;
import no.torteno.korona.data.io.index.IndexReader;
import no.torteno.korona.data.record.Dataset;
import no.torteno.korona.data.util.DataDefaults;
import no.torteno.tools.task.CancelToken;

/**
 * Data source based on SH80 index files.
 */
class FileSetSource extends DataSource {
    private final FilePair file;
    private final Dataset dataset;

    FileSetSource(FilePair file, Dataset dataset) {
        super(IndexReader.read(file.getIdxPath(), file.getPaths(), dataset));
        this.file = file;
        this.dataset = dataset;
    }

    public DataFrame open(DataDefaults defaults, CancelToken cancelToken) {
        return new SonarFrame(file, dataset, defaults, cancelToken);
    }
}
