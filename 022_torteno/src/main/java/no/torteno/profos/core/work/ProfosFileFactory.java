package no.torteno.profos.core.work;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import no.torteno.korona.data.DataStore;
import no.torteno.korona.data.file.DataFile;
import no.torteno.lsss.core.model.data.files.SchoolLoader;
import no.torteno.profos.common.data.io.work.ProfosWorkFile;
import no.torteno.profos.common.data.netcdf.NcDataFile;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.file.FileEntry;

/**
 * Turns changed file entries into data files for the PROFOS file source.
 */
public final class ProfosFileFactory implements SchoolLoader {

    private final DataStore dataSource;

    public ProfosFileFactory(DataStore dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Create data files for the given files. Work files and *.nc files are opened directly, all other files are read
     * through the data source.
     *
     * @param changedFiles Changed files
     * @param cancelToken  Allow cooperative cancellation
     *
     * @return Data files, or an empty list if cancelled
     */
    @Override
    public List<DataFile> createFiles(Collection<FileEntry> changedFiles, CancelToken cancelToken) {
        // Work and .nc files collect here and the data source results are appended. The final
        // natural-order sort needs all the resulting DataFile objects to be comparable with each
        // other.
        List<DataFile> workFiles = new ArrayList<>();
        List<Path> dataFiles = new ArrayList<>();
        for (FileEntry file : changedFiles) {
            // Checked once per entry. Cancelling throws away everything collected so far and opens
            // nothing through the data source.
            if (cancelToken.isCancelled())
                return List.of();
            if (file.isWorkFile()) {
                workFiles.add(new ProfosWorkFile(file.getPath()));
            } else if (file.getName().endsWith(".nc")) {
                // The ".nc" match is case-sensitive, so other spellings go to the data source.
                workFiles.add(new NcDataFile(file.getPath()));
            } else {
                dataFiles.add(file.getPath());
            }
        }
        /* Read the remaining files through the data source */
        workFiles.addAll(dataSource.openFiles(dataFiles, cancelToken));
        /* Sort data files by their natural order */
        workFiles.sort(null);
        return workFiles;
    }
}
