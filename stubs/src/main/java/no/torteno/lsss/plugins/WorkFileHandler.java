// Stand-in for the desktop host's work-file service of a plug-in: the host loads, lists and saves each plug-in's work
// files in the project's work folder.
package no.torteno.lsss.plugins;

import java.nio.file.Path;
import java.util.List;

import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.progress.ProgressMonitor;

public abstract class WorkFileHandler {

    /** Called when the project is opened or its data files change. */
    public abstract void loadWorkFiles(ProgressMonitor callback);

    /** The work files that differ from what is saved, for the host's "save changes?" question. */
    public abstract List<Path> listWorkFiles(ProgressMonitor callback, CancelToken cancelToken);

    /** Called when the host saves the project. */
    public abstract void saveWorkFiles(ProgressMonitor callback, CancelToken cancelToken);
}
