/*
 * Reads and writes the school work files of the omni and vertical registries under the project
 * work directory. Omni files go in its profos subdirectory and vertical files in profos/vertical,
 * so a work root W gives W/profos and W/profos/vertical. Loading clears the shared ping counter
 * and both registries first, and listing and saving handle omni before vertical. Every operation
 * does nothing, or returns an empty list, when the project has no work directory path.
 */
package no.torteno.profos.core;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.core.data.sources.files.DirectoryType;
import no.torteno.lsss.plugins.WorkFileHandler;
import no.torteno.school.view.SchoolTools;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.logging.Log;
import no.torteno.tools.progress.ProgressMonitor;

import org.jspecify.annotations.Nullable;

/**
 * Loads, lists and saves the work files of this plugin. The files are kept in the "profos" subdirectory of the work
 * directory, and the vertical files in its "vertical" subdirectory.
 */
public final class ProfosWorkFiles extends WorkFileHandler {

    private static final String PROFOS_DIR_NAME = "profos";
    private static final String VERTICAL_DIR_NAME = "vertical";
    private static final String LABEL_FILE_NAME = "profosDataFileLabels.xml";

    private final ProfosSession session;

    public ProfosWorkFiles(ProfosSession session) {
        this.session = session;
    }

    private LsssContext getHost() {
        return session.getHost();
    }

    @Override
    public void loadWorkFiles(ProgressMonitor callback) {
        // The counter and both registries are cleared before the work root is checked, so a
        // project without a work directory ends up with empty stores.
        session.getPingCounter().set(0);
        session.getOmniStore().reset();
        session.getVerticalStore().reset();
        Path file = getWorkRoot();
        if (file == null)
            return;
        session.getOmniStore().load(profosDirOf(file));
        session.getVerticalStore().load(verticalDirOf(file));
    }

    public List<Path> listWorkFiles(ProgressMonitor callback, CancelToken cancelToken) {
        Path file = getWorkRoot();
        if (file == null)
            return List.of();
        // Pending school computations are waited for before the unsaved files are collected.
        SchoolTools.waitForComputations(getHost().getGui().getFrame(), session);
        List<Path> workFiles = new ArrayList<>();
        // Both registries append to the same list, with omni entries first.
        session.getOmniStore().collectUnsavedFiles(profosDirOf(file), workFiles, cancelToken);
        session.getVerticalStore().collectUnsavedFiles(verticalDirOf(file), workFiles, cancelToken);
        return workFiles;
    }

    public void saveWorkFiles(ProgressMonitor callback, CancelToken cancelToken) {
        Path file = getWorkRoot();
        if (file == null)
            return;
        try {
            if (false) {
                throw (IOException) null;
            }
            // Omni is saved before vertical. An IOException is logged as a warning and rethrown to
            // the caller.
            session.getOmniStore().saveAll(profosDirOf(file), cancelToken);
            session.getVerticalStore().saveAll(verticalDirOf(file), cancelToken);
        } catch (IOException ex) {
            Log.LOGGER.log(Level.WARNING, "Error saving school work files", ex);
            // The checked exception is wrapped because the method declares none. An omni failure
            // means the vertical files are never attempted.
            throw new UncheckedIOException("Error saving school work files", ex);
        }
    }

    private @Nullable Path getWorkRoot() {
        // Null when the work directory has no path, which each caller checks before building
        // subdirectories.
        return getHost().getProject().getDirectories().get(DirectoryType.WORK).getPath();
    }

    public @Nullable Path getProfosDir() {
        Path file = getWorkRoot();
        return file != null ? profosDirOf(file) : null;
    }

    private static Path profosDirOf(Path workRoot) {
        return workRoot.resolve(PROFOS_DIR_NAME);
    }

    private static Path verticalDirOf(Path workRoot) {
        return profosDirOf(workRoot).resolve(VERTICAL_DIR_NAME);
    }

    public String getLabelFileName() {
        return LABEL_FILE_NAME;
    }
}
