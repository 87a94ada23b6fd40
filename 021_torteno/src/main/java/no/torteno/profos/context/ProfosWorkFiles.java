/*
 * Maps the PROFOS work files onto the project's WORK directory, using a profos subdirectory for
 * omni schools and profos/vertical for vertical schools. Reading resets the shared counter and
 * clears both registries before loading. Collecting first saves GUI state and then gathers changed
 * files, and saving writes every school. When no work directory is configured, reading leaves the
 * registries empty, and collecting and saving do nothing.
 */
package no.torteno.profos.context;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import no.torteno.lsss.LsssApplication;
import no.torteno.lsss.core.data.external.files.DirectoryType;
import no.torteno.lsss.plugins.WorkFiles;
import no.torteno.profos.plugin.gui.state.GuiStateSaver;
import no.torteno.tools.WorkContext;
import no.torteno.tools.logging.Logs;
import no.torteno.tools.task.ProgressMonitor;

import org.jetbrains.annotations.Nullable;

public final class ProfosWorkFiles extends WorkFiles {
    private static final String PROFOS_DIRECTORY = "profos";
    private static final String VERTICAL_DIRECTORY = "vertical";
    private static final String LABELS_FILE_NAME = "profosDataFileLabels.xml";
    private final ProfosContext context;

    public ProfosWorkFiles(ProfosContext context) {
        this.context = context;
    }

    private LsssApplication getProject() {
        return context.getProject();
    }

    @Override
    public void readWorkFiles(WorkContext info) {
        // Reset and clear happen before the base-directory check, so with no work directory the
        // registries end up empty rather than keeping their earlier contents.
        context.getCounter().set(0);
        context.getOmniGrowSolver().clear();
        context.getVerticalGrowSolver().clear();

        Path baseDir = getBaseDirectory();
        if (baseDir == null) {
            return;
        }
        // Omni loads before vertical; for base W the directories are W/profos and
        // W/profos/vertical.
        context.getOmniGrowSolver().load(resolveProfosDirectory(baseDir));
        context.getVerticalGrowSolver().load(resolveVerticalDirectory(baseDir));
    }

    public List<Path> collectWorkFiles(WorkContext info, ProgressMonitor monitor) {
        Path baseDir = getBaseDirectory();
        if (baseDir == null) {
            return List.of();
        }

        // GUI state is stored through the context before dirty files are gathered; the returned
        // list holds omni paths first, then vertical ones.
        GuiStateSaver.save(getProject().getGui(), context);
        List<Path> workFiles = new ArrayList<>();
        context.getOmniGrowSolver().collectDirty(resolveProfosDirectory(baseDir), workFiles, monitor);
        context.getVerticalGrowSolver().collectDirty(resolveVerticalDirectory(baseDir), workFiles, monitor);
        return workFiles;
    }

    /**
     * Save the school work files of both grow types.
     */
    public void saveWorkFiles(WorkContext info, ProgressMonitor monitor) {
        Path baseDir = getBaseDirectory();
        if (baseDir == null) {
            return;
        }

        try {
            // The saves may throw IOException without declaring it
            if (false) {
                throw (IOException) null;
            }
            // If the omni save fails, the vertical save is not attempted.
            context.getOmniGrowSolver().saveAll(resolveProfosDirectory(baseDir), monitor);
            context.getVerticalGrowSolver().saveAll(resolveVerticalDirectory(baseDir), monitor);
        } catch (IOException ex) {
            // A failed save is logged and rethrown to the caller.
            Logs.LOGGER.log(Level.WARNING, "Error saving school work files", ex);
            throw new UncheckedIOException("Error saving school work files", ex);
        }
    }

    @Nullable
    private Path getBaseDirectory() {
        // Null when the WORK directory has no path set, and each caller here checks for that.
        return getProject().getConfiguration().getDirectories().get(DirectoryType.WORK).getPath();
    }

    @Nullable
    public Path getProfosDirectory() {
        var path = getBaseDirectory();
        return path != null ? resolveProfosDirectory(path) : null;
    }

    private static Path resolveProfosDirectory(Path baseDir) {
        return baseDir.resolve(PROFOS_DIRECTORY);
    }

    private static Path resolveVerticalDirectory(Path baseDir) {
        return resolveProfosDirectory(baseDir).resolve(VERTICAL_DIRECTORY);
    }

    public String getLabelFileName() {
        return LABELS_FILE_NAME;
    }
}
