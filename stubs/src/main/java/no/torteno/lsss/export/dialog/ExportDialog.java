// Stand-in for the desktop host's export dialog: runs the export tasks a plug-in's menu starts.
package no.torteno.lsss.export.dialog;

import java.awt.Component;
import java.util.List;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.tasks.export.ExportTask;
import no.torteno.tools.progress.ProgressMonitor;
import no.torteno.tools.ui.BusyDialog;

import org.jspecify.annotations.Nullable;

public final class ExportDialog {

    private ExportDialog() {
    }

    /**
     * Runs the tasks one after the other, under a busy dialog over the owner; a failure is shown by the host.
     *
     * @param settings the export settings the user last chose (the host's stored text); the stand-in offers no
     *                 choices, so each task runs with its own options
     */
    public static void show(LsssContext host, @Nullable Component owner, List<? extends ExportTask> tasks,
            String settings, ExportOptions options) {
        new BusyDialog(owner, "Exporting")
                .setErrorHandler(error -> host.showError("Export failed", error instanceof Exception e
                        ? e : new RuntimeException(error)))
                .runWithProgress(token -> tasks.forEach(task -> task.run(token, new ProgressMonitor())));
    }
}
