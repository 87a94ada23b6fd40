// Stand-in for the desktop host's data selection: the echosounder file the host shows now.
package no.torteno.lsss.core.selection;

import no.torteno.lsss.core.data.sources.files.FileItem;
import no.torteno.tools.event.EventSource;

import org.jetbrains.annotations.Nullable;

public class DataSelection {
    private final EventSource<FileItem> changes = new EventSource<>();
    @Nullable
    private volatile FileItem currentFile;

    @Nullable
    public FileItem getCurrentFile() {
        return currentFile;
    }

    public void setCurrentFile(@Nullable FileItem file) {
        currentFile = file;
        changes.fire(file);
    }

    /** Fired with the new current file. */
    public EventSource<FileItem> getChanges() {
        return changes;
    }
}
