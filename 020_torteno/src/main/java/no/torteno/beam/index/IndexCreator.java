/*
 * Writes idx files for the SonarFileRef entries of a dataset that still lack them. The constructor
 * keeps all sonar file references and the subset without an idx file, checked once at
 * construction. It also sizes a cancellable progress to that subset. createIndexes runs an
 * IndexTask in a TaskRunner, and the task reads these package-visible fields.
 */
package no.torteno.beam.index;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;

import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.DataStore;
import no.torteno.tools.MathUtils;
import no.torteno.tools.swing.TaskProgress;
import no.torteno.tools.swing.TaskRunner;

/** Create missing index files.
 */
public class IndexCreator {
    final DataStore dataset;
    final List<SonarFileRef> files;
    final List<SonarFileRef> pendingFiles;
    final TaskProgress progress;

    public IndexCreator(DataStore dataset, Collection<? extends DataFile> paths) {
        this.dataset = dataset;
        files = MathUtils.filterByType(paths, SonarFileRef.class);
        pendingFiles = Sh80IndexWriter.filterMissing(files)
                .collect(Collectors.toList());
        progress = new TaskProgress("Creating idx files...", pendingFiles.size())
                .cancellable().showDetails();
    }

    /** Write missing index files.
     */
    public void createIndexes(JComponent parentComponent) {
        new TaskRunner(parentComponent, progress.getHandle())
                .run(token -> new IndexTask(this).process(token));
    }

}
