package no.torteno.b.b.b.netcdf;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.file.DataFileFactory;
import no.torteno.korona.data.file.DataFileInfo;
import no.torteno.korona.data.file.DataOptions;
import no.torteno.korona.data.util.DataDefaults;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.files.FileUtils;

/**
 * A wrapper for NC files.
 */
public class NetcdfDataFile extends DataFile {
    private final Path path;

    /**
     * Constructs a file wrapper for the given path.
     *
     * @param path the file path
     */
    public NetcdfDataFile(Path path) {
        this.path = path;
    }

    /**
     * Returns the file name.
     *
     * @return the file name
     */
    public String getFileName() {
        return path.getFileName().toString();
    }

    /**
     * Returns the base name without extension.
     *
     * @return the base name without extension.
     */
    public String getBaseName() {
        return FileUtils.baseName(path);
    }

    @Override
    public Path getPath() {
        return path;
    }

    @Override
    public List<Path> getPaths() {
        return Collections.singletonList(path);
    }

    @Override
    public DataFileFactory getFactory() {
        // Every call builds a new factory, and each one opens the file to summarize it.
        return new NetcdfFileFactory(path);
    }

    public DataOptions createSource(DataDefaults defaults, CancelToken cancel) {
        // Each call opens the file anew. The returned survey keeps it open until closed.
        return new NetcdfSurvey(path);
    }

    public DataFileInfo getInfo() {
        throw new UnsupportedOperationException();
    }
}
