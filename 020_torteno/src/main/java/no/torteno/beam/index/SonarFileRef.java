/*
 * Provides the dataset entry for one sonar file, wrapping a FilePair and the dataset it belongs
 * to. Name and path come from the sonar file, while getPaths lists both the sonar and idx paths.
 * Both getFactory and open lead to reading the idx file: getFactory builds a new FileSetSource,
 * which reads the index on construction, and open builds a SonarFrame directly.
 */
package no.torteno.beam.index;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.file.DataFileInfo;
import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.file.DataOptions;
import no.torteno.korona.data.file.DataFileFactory;
import no.torteno.korona.data.DataStore;
import no.torteno.korona.data.util.DataDefaults;
import no.torteno.tools.concurrent.CancelToken;

/** Reference to a sonar data file and its index file.
 */
public class SonarFileRef extends DataFile {
    private final FilePair fileEntry;
    private final DataStore dataset;

    public SonarFileRef(Path sonarFile, DataStore dataset) {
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
    public DataFileFactory getFactory() {
        // A new factory is built on every call, so the idx file is read again each time.
        return new FileSetSource(fileEntry, dataset);
    }

    public DataOptions open(DataDefaults defaults, CancelToken cancelToken) {
        return new SonarFrame(fileEntry, dataset, defaults, cancelToken);
    }

    public DataFileInfo getInfo() {
        throw new UnsupportedOperationException();
    }

}
