/*
 * Keeps the input files that are IndexedFile instances, selects those whose idx file does not
 * exist yet, and sizes a cancellable progress model with one step per selected file. writeIndexes
 * hands an IndexTask to a ProgressRunner attached to the parent component, and the runner supplies
 * the cancel token.
 */
package no.torteno.profos.sonar.data.datagram.sh80;

import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;

import no.torteno.korona.data.core.Project;
import no.torteno.korona.data.source.DataFile;
import no.torteno.tools.Maths;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.ui.ProgressModel;
import no.torteno.tools.ui.ProgressRunner;

/**
 * Builds idx files for the data files that do not have one yet.
 */
public final class IndexBuilder {

    final Project project;
    /**
     * All indexed files in input order; IndexTask looks back through these for earlier idx files,
     * while pendingFiles holds only the files to write.
     */
    final List<IndexedFile> files;
    final List<IndexedFile> pendingFiles;
    final ProgressModel progress;

    public IndexBuilder(Project project,
            Collection<? extends DataFile> sources) {
        this.project = project;
        this.files = Maths.ofType(sources, IndexedFile.class).toList();
        this.pendingFiles = IdxFiles.missingIndexFiles(files).toList();
        progress = new ProgressModel("Creating idx files...", pendingFiles.size()).cancellable().withSubProgress();
    }

    public void writeIndexes(JComponent parent) {
        ProgressRunner task = new ProgressRunner(
                parent,
                progress.getMonitor());
        var createTask = new IndexTask(this);
        task.run((CancelToken cancelled) -> createTask.writeAll(cancelled));
    }

}
