// Stand-in for the desktop host's school file loader (no.torteno.lsss.core.model.data.files): how a plug-in turns
// files into data files for its file source and its school registry; the profos plug-in implements it.
package no.torteno.lsss.core.model.data.files;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

import no.torteno.korona.data.file.DataFile;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.file.FileEntry;

/**
 * Opens the files a school registry needs to cover its schools.
 */
public interface SchoolLoader {

    /** The data files of the entries that are data; none once cancelled. */
    List<DataFile> createFiles(Collection<FileEntry> files, CancelToken cancel);

    /** The data files of the paths that are data; none once cancelled. */
    default List<DataFile> load(List<Path> paths, CancelToken cancel) {
        return createFiles(paths.stream().map(FileEntry::new).toList(), cancel);
    }
}
