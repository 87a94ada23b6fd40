// Stand-in for the desktop host's work-file service of a plug-in: the host loads, lists and saves each plug-in's work
// files in the project's work folder.
package no.torteno.lsss.plugins;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.store.FileEntry;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.progress.ProgressMonitor;

import org.jetbrains.annotations.Nullable;

public abstract class WorkFileHandler {

    /** Called when the project is opened or its data files change. */
    public abstract void loadWorkFiles(ProgressMonitor callback);

    /** The work files that differ from what is saved, for the host's "save changes?" question. */
    public abstract List<Path> listWorkFiles(ProgressMonitor callback, CancelToken cancelToken);

    /** Called when the host saves the project. */
    public abstract void saveWorkFiles(ProgressMonitor callback, CancelToken cancelToken);

    /** The file beside a data file's name in a folder: {@code <folder>/<data file name><suffix>}. */
    protected static Path dataFilePath(Path folder, FileEntry dataFile, String suffix) {
        return folder.resolve(dataFile.getPath().getFileName() + suffix);
    }

    /** The file beside a data file's name in a folder: {@code <folder>/<data file name><suffix>}. */
    protected static Path resolveWorkFile(Path folder, DataFile dataFile, String suffix) {
        return folder.resolve(dataFile.getPath().getFileName() + suffix);
    }

    /** The name of the plug-in's file of data file labels in the work folder, or null when it keeps none. */
    @Nullable
    public String getLabelsFileName() {
        return null;
    }
}
