/*
 * Saves and restores the registry's schools as one XML work file per data file, under a prombe
 * folder inside the workspace work folder. Writing builds a versioned root element holding the
 * schools within each data file's time range; reading upgrades each file through UPGRADER, reads
 * its schools and adds them all to the registry in one call. Each pass walks the section's files
 * in a parallel stream with one progress step per file, and stops early when the workspace has no
 * work folder.
 */
package no.torteno.prombe.lsss.engine;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import no.torteno.korona.data.set.DataFile;
import no.torteno.korona.data.set.DataSet;
import no.torteno.lsss.Lsss;
import no.torteno.lsss.core.app.modules.folders.FolderType;
import no.torteno.lsss.plugins.WorkFileHandler;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.schools.SchoolRegistry;
import no.torteno.tools.Progress;
import no.torteno.tools.logging.Logs;
import no.torteno.tools.signal.Listener;
import no.torteno.tools.task.CancelToken;
import no.torteno.tools.upgrade.XmlUpgrader;
import no.torteno.tools.xml.ResourceFolder;
import no.torteno.tools.xml.XmlFiles;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

public class WorkFileStore extends WorkFileHandler {

    private static final String WORK_SUFFIX = ".prombe.work";

    private static final String FOLDER_NAME = "prombe";

    /**
     * Upgrades read elements to version "1", which matches XmlNames.VERSION written by
     * buildElement, using the version found by XmlFiles::versionOf and the upgrade resources in
     * the given folder.
     */
    private static final XmlUpgrader<Element> UPGRADER
            = new XmlUpgrader<>("1", XmlFiles::versionOf, new ResourceFolder("no/torteno/prombe/lsss/resources/workFileUpgrade"));

    private final Lsss lsss;
    private final DataSet dataStore;
    private final SchoolRegistry resultSink;

    WorkFileStore(Lsss lsss, DataSet dataStore, SchoolRegistry resultSink) {
        this.lsss = lsss;
        this.dataStore = dataStore;
        this.resultSink = resultSink;
    }

    /**
     * Files already started keep writing after cancellation while those reached later are skipped,
     * so a cancelled pass can leave only some work files updated; the order is not fixed because
     * the stream is parallel.
     */
    public void writeAll(Progress tracker, CancelToken cancel) {
        Path folder = workFolder();
        if (folder == null) {
            return;
        }
        // Write files.
        List<DataFile> infos = dataStore.getDataSection().getFiles();
        Listener callback = tracker.steps(infos.size());
        infos.parallelStream().forEach(info -> {
            if (cancel.isCancelled()) {
                return;
            }
            callback.listen();
            Path path = workFilePath(folder, info);
            XmlFiles.write(buildElement(info), path);
        });
    }

    @Override
    public void readAll(Progress tracker) {
        // Clear current data.
        resultSink.clear();
        Path folder = workFolder();
        if (folder == null) {
            return;
        }
        // Read files.
        List<DataFile> infos = dataStore.getDataSection().getFiles();
        Listener callback = tracker.steps(infos.size());
        // Schools from all files are gathered first and added in one call after the parallel
        // stream ends; a missing or unreadable file contributes none. Cancellation is not checked
        // here.
        List<School> imported = infos.parallelStream()
                .flatMap(info -> {
                    callback.listen();
                    Path path = workFilePath(folder, info);
                    Element element = readElement(path);
                    if (element == null) {
                        return Stream.empty();
                    }
                    return resultSink.readSchools(element.element(XmlNames.SCHOOLS));
                })
                .collect(Collectors.toList());
        // Add schools.
        resultSink.addSchools(imported);
    }

    /**
     * Returns the paths whose tryWrite call returned false; files skipped after cancellation map
     * to null and are filtered out, so they never appear in the list.
     */
    public List<Path> writeMissing(Progress tracker, CancelToken cancel) {
        Path folder = workFolder();
        if (folder == null) {
            return Collections.emptyList();
        }
        // Write files.
        List<DataFile> infos = dataStore.getDataSection().getFiles();
        Listener callback = tracker.steps(infos.size());
        List<Path> existing = infos.parallelStream()
                // Build element.
                .map(info -> {
                    if (cancel.isCancelled()) {
                        return null;
                    }
                    callback.listen();
                    Path path = workFilePath(folder, info);
                    return XmlFiles.tryWrite(buildElement(info), path) ? null : path;
                })
                // Keep paths whose write returned false.
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        // Return all.
        return existing;
    }

    private Element buildElement(DataFile info) {
        // Create element.
        Element element = DocumentHelper
                .createElement(XmlNames.ROOT_ELEMENT)
                .addAttribute("version", XmlNames.VERSION);
        // Save data.
        element.add(resultSink.toElement(info.getTimeRange()));
        return element;
    }

    @Nullable
    private static Element readElement(Path path) {
        // A missing work file is not an error; that data file simply has no saved schools.
        if (!Files.exists(path)) {
            return null;
        }
        try {
            // Read.
            Element element = upgradeElement(XmlFiles.read(path).getRootElement());
            return element;
        } catch (IOException ex) {
            // Read failures are logged as warnings and give null, so one bad file does not stop
            // the others from loading.
            Logs.LOGGER.log(Level.WARNING, "Error loading interpretation from file " + path, ex);
            return null;
        }
    }

    @Nullable
    private Path workFolder() {
        // Find base folder.
        Path path = lsss.getWorkspace().getFolders().get(FolderType.WORK).getPath();
        // Null when the workspace work folder has no path; every public method then returns
        // without touching files.
        return path == null ? null : path.resolve(FOLDER_NAME);
    }

    private static Path workFilePath(Path workFolder, DataFile info) {
        return resolveFile(workFolder, info, WORK_SUFFIX);
    }

    private static Element upgradeElement(Element element) {
        // Upgrade element.
        return UPGRADER.upgrade("PROMBE work file", element);
    }
}
