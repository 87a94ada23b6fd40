/*
 * Data file for an SH80 sonar file and its idx companion. Its listed paths are the sonar file and
 * the idx file, readHeader reads only the idx file, and open builds an IndexedSurvey that joins
 * the two.
 */
package no.torteno.profos.sonar.data.datagram.sh80;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.core.Project;
import no.torteno.korona.data.formats.idx.IdxReader;
import no.torteno.korona.data.source.DataFile;
import no.torteno.korona.data.source.DataSource;
import no.torteno.korona.data.source.Exporter;
import no.torteno.korona.data.source.FileIndex;
import no.torteno.korona.data.util.ImportLog;
import no.torteno.tools.concurrent.CancelToken;

public final class IndexedFile extends DataFile {

    private final FilePaths data;
    private final Project project;

    public IndexedFile(Path path, Project project) {
        // The name given to DataFile is the bare file name without its directories.
        super(path.getFileName().toString());
        this.data = new FilePaths(path);
        this.project = project;
    }

    FilePaths getData() {
        return data;
    }

    public String getFileName() {
        return getName();
    }

    @Override
    public Path getPath() {
        return data.getPath();
    }

    @Override
    public List<Path> getPaths() {
        return data.getAllPaths();
    }

    public FileIndex readHeader() {
        return IdxReader.read(data.getIdxPath(), project);
    }

    @Override
    public DataSource open(ImportLog log, CancelToken cancelled) {
        return new IndexedSurvey(data, project, log, cancelled);
    }

    /**
     * Always throws UnsupportedOperationException, so this file type offers no exporter.
     */
    public Exporter createUnsupported() {
        throw new UnsupportedOperationException();
    }

}
