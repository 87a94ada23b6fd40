/*
 * Turns file entries into datasets: directories and .nc files get their own dataset types here,
 * and all other paths are read together by the shared reader. The combined list is then sorted in
 * natural order.
 */
package no.torteno.profos.timeseries;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import no.torteno.korona.data.DatasetReader;
import no.torteno.korona.data.dataset.Dataset;
import no.torteno.lsss.core.data.external.files.DatasetLoader;
import no.torteno.profos.core.data.formats.directory.DirectoryDataset;
import no.torteno.profos.core.data.netcdf.NetcdfDataset;
import no.torteno.tools.files.FileEntry;
import no.torteno.tools.task.ProgressMonitor;

public final class ProfosFileLoader implements DatasetLoader {
    private final DatasetReader dataSource;

    public ProfosFileLoader(DatasetReader dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public List<Dataset> load(Collection<FileEntry> files, ProgressMonitor monitor) {
        List<Dataset> ds = new ArrayList<>();
        List<Path> paths = new ArrayList<>();
        for (var file : files) {
            // Cancellation returns an empty list and drops the datasets already built.
            if (monitor.isCancelled()) {
                return List.of();
            }

            if (file.isDirectory()) {
                ds.add(new DirectoryDataset(file.getPath(), dataSource.getContext()));
            } else if (file.getName().endsWith(".nc")) {
                ds.add(new NetcdfDataset(file.getPath()));
            } else {
                paths.add(file.getPath());
            }
        }
        // The reader gets a single call with all remaining paths, even when that list is empty.
        ds.addAll(dataSource.read(paths, monitor));

        ds.sort(null);

        return ds;
    }
}
