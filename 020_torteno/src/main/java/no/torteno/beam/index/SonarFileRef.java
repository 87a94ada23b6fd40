package no.torteno.beam.index;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.files.DataFileInfo;
import no.torteno.korona.data.files.DataFileRef;
import no.torteno.korona.data.files.DataFrame;
import no.torteno.korona.data.files.DataSource;
import no.torteno.korona.data.record.Dataset;
import no.torteno.korona.data.util.DataDefaults;
import no.torteno.tools.task.CancelToken;

/** Reference to a sonar data file and its index file.
 */
public class SonarFileRef extends DataFileRef {
    private final FilePair fileEntry;
    private final Dataset dataset;

    public SonarFileRef(Path sonarFile, Dataset dataset) {
        this.fileEntry = new FilePair(sonarFile);
        this.dataset = dataset;
    }

    public String getName() {
        return getFileName();
    }

    public String getFileName() {
        return fileEntry.getPath().getFileName().toString();
    }

    @Override
    public Path getPath() {
        return fileEntry.getPath();
    }

    public FilePair getFileEntry() {
        return fileEntry;
    }

    @Override
    public List<Path> getPaths() {
        return fileEntry.getPaths();
    }

    @Override
    public DataSource createSource() {
        return new FileSetSource(fileEntry, dataset);
    }

    public DataFrame open(DataDefaults defaults, CancelToken cancelToken) {
        return new SonarFrame(fileEntry, dataset, defaults, cancelToken);
    }

    public DataFileInfo getInfo() {
        throw new UnsupportedOperationException();
    }

}
