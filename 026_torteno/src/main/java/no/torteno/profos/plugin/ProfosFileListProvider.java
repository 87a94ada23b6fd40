/*
 * Turns file entries into DataFile objects. Directories become WorkDirectoryFile objects with the
 * reader's configuration, ".nc" files become NcDataFile objects, and all other paths are read in
 * one batch by the DataFileReader. The combined list is sorted by DataFile natural order.
 */
package no.torteno.profos.plugin;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import no.torteno.korona.data.DataFileReader;
import no.torteno.korona.data.file.DataFile;
import no.torteno.lsss.data.files.plugin.selection.FileListProvider;
import no.torteno.profos.model.ping.netcdf.NcDataFile;
import no.torteno.profos.model.ping.work.files.WorkDirectoryFile;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.files.FileEntry;

class ProfosFileListProvider implements FileListProvider {

    private final DataFileReader fileSource;

    ProfosFileListProvider(DataFileReader source) {
        this.fileSource = source;
    }

    /**
     * Directories and ".nc" files are wrapped directly; all other paths are passed to the file reader.
     */
    @Override
    public List<DataFile> createDataFiles(Collection<FileEntry> fileSet, CancelToken profgressToken) {
        List<DataFile> list = new ArrayList<>();
        List<Path> paths = new ArrayList<>();
        for (FileEntry entry : fileSet) {
            // Cancellation is checked before each entry and discards anything built so far; the
            // same token also goes to the batch read.
            if (profgressToken.isCancelled()) {
                return Collections.emptyList();
            }
            if (entry.isDirectory()) {
                list.add(new WorkDirectoryFile(entry.getPath(),
                                                    fileSource.getConfiguration()));
            } else if (entry.getPath().getFileName().toString().endsWith(".nc")) {
                list.add(new NcDataFile(entry.getPath()));
            } else {
                paths.add(entry.getPath());
            }
        }
        list.addAll(fileSource.readFiles(paths, profgressToken));
        // Sorting merges wrapped entries and reader results into one order instead of keeping
        // wrapped entries first.
        Collections.sort(list);
        return list;
    }
}
