/*
 * Saves, loads and lists the files of the module's two school registries, omni and vertical, under
 * the work directory: omni uses <root>/profos and vertical uses <root>/profos/vertical. Each
 * method first reads the work directory and stops when it is null, returning nothing or an empty
 * list. Loading resets the shared counter and both registries before that check, so with no work
 * directory they are left empty.
 */
package no.torteno.profos.data;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import no.torteno.lsss.Application;
import no.torteno.lsss.data.files.plugin.selection.DirectoryKind;
import no.torteno.lsss.plugins.FileHandler;
import no.torteno.school.visualizer.SchoolHelper;
import no.torteno.tools.Progress;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.logging.Logs;

import org.jetbrains.annotations.Nullable;

/**
 * File handler for PROFOS school work files.
 */
public class ProfosFilePlugin extends FileHandler {

    /**
     * Vertical is nested inside the omni directory: for root /w the paths are /w/profos and
     * /w/profos/vertical.
     */
    private static final String PROFOS_DIRECTORY = "profos";
    private static final String VERTICAL_DIRECTORY = "vertical";
    private final ProfosModule controller;

    public ProfosFilePlugin(ProfosModule controller) {
        this.controller = controller;
    }

    private Application getHost() {
        return controller.getPlugin();
    }

    /**
     * Omni is saved before vertical, so an IOException from omni leaves the vertical registry
     * unsaved; the cancel token is passed to both saves.
     */
    public void saveFiles(Progress progress, CancelToken token) {
        Path rootPath = getRootPath();
        if (rootPath == null) {
            return;
        }

        try {
            controller.getOmniGrow().saveTo(getProfosPath(rootPath), token);
            controller.getVerticalGrow().saveTo(getVerticalPath(rootPath), token);
        } catch (IOException ex) {
            // The failure is logged and then rethrown unchecked, so the caller still sees it.
            Logs.LOGGER.log(Level.WARNING, "Error saving school work files", ex);
            throw new UncheckedIOException("Error saving school work files", ex);
        }
    }

    @Override
    public void loadFiles(Progress progress) {
        // This is the counter both registries were built with; it is zeroed together with them, so
        // each load starts from a count of zero.
        controller.getCounter().set(0);
        controller.getOmniGrow().reset();
        controller.getVerticalGrow().reset();

        Path rootPath = getRootPath();
        if (rootPath == null) {
            return;
        }
        controller.getOmniGrow().load(getProfosPath(rootPath));
        controller.getVerticalGrow().load(getVerticalPath(rootPath));
    }

    public List<Path> listFiles(Progress progress, CancelToken token) {
        Path rootPath = getRootPath();
        if (rootPath == null) {
            return Collections.emptyList();
        }

        // Pending computations on the host executor are awaited first, so changed files are
        // gathered after that work ends.
        SchoolHelper.waitForComputations(getHost().getTasks().getExecutor(), controller);

        // Both registries append to this one list, omni entries before vertical ones.
        List<Path> files = new ArrayList<>();

        controller.getOmniGrow().collectChangedFiles(getProfosPath(rootPath), files, token);
        controller.getVerticalGrow().collectChangedFiles(getVerticalPath(rootPath), files, token);

        return files;
    }

    /**
     * Returns the root directory of the work files.
     *
     * @return root directory, or null if not set
     */
    @Nullable
    private Path getRootPath() {
        // The WORK directory from the main model; its path is null when none is set, which every
        // caller checks.
        return getHost().getMain().getModel().getDirectory(DirectoryKind.WORK).getPath();
    }

    private static Path getProfosPath(Path rootPath) {
        return rootPath.resolve(PROFOS_DIRECTORY);
    }

    private static Path getVerticalPath(Path rootPath) {
        return getProfosPath(rootPath).resolve(VERTICAL_DIRECTORY);
    }

}
