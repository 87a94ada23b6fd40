// Stand-in for the desktop host's work-file sync: a plug-in's work files are read again when the files they belong
// to change.
package no.torteno.lsss.sync;

import no.torteno.lsss.plugins.Plugin;
import no.torteno.tools.progress.ProgressMonitor;

public final class WorkFileSync {

    private WorkFileSync() {
    }

    /** Loads the plug-in's work files again through its work-file service, with no progress shown. */
    public static void reload(Plugin plugin) {
        plugin.getWorkFileHandler().loadWorkFiles(new ProgressMonitor());
    }
}
