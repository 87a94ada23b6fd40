/*
 * Keeps PROMBE work in a subfolder of the project's work directory. There is one counter file,
 * plus one work file per catalog data file holding that file's layer state and the schools in its
 * span. Loading clears the layer and registry, restores the counter and reads each existing work
 * file in parallel, then adds all schools at once. listWorkFiles reports which files a save would
 * change, and saveWorkFiles writes the counter and each non-empty work file and deletes those that
 * would be empty. The counter is replaced on load before any schools are read, because readSchools
 * receives it.
 */
package no.torteno.prombe.lsss.engine;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Stream;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.store.FileCatalog;
import no.torteno.korona.data.store.FileEntry;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.core.data.sources.files.DirectoryType;
import no.torteno.lsss.plugins.WorkFileHandler;
import no.torteno.lsss.layers.DataLayer;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.schools.SchoolCollection;
import no.torteno.tools.progress.ProgressMonitor;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.files.DirectoryScan;
import no.torteno.tools.logging.Log;
import no.torteno.tools.upgrade.Upgrader;
import no.torteno.tools.upgrade.VersionUpgrade;
import no.torteno.tools.xml.UpgradeResources;
import no.torteno.tools.xml.XmlFiles;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

/**
 * Capable of loading and saving PROMBE work files.
 * <p>
 * Handles retrieval and saving of work files and work directory.
 */
public final class WorkFileStore extends WorkFileHandler
{
    /**
     * Written into every saved work file and used as the target version when older files are
     * upgraded on read.
     */
    private static final String version = "1";
    static final Upgrader<Element> upgrader;
    static
    {
        // Reads a file's version with XmlFiles.getVersion and upgrades it to the current version
        // using the steps in the named resource folder.
        upgrader = new VersionUpgrade<>("PROMBE work file",
                version, XmlFiles::getVersion,
                new UpgradeResources(
                        "no/torteno/prombe/lsss/resources/workFileUpgrade"));
    }

    private static final String folderName = "prombe";
    private static final String workFileSuffix = ".prombe.work";
    private static final String workDataFileName =
            "prombeWorkData.xml";
    private static final String labelsFileName =
            "prombeDataFileLabels.xml";

    private final LsssContext host;
    private final FileCatalog schoolData;
    private final SchoolCollection schoolSerializer;
    private final DataLayer progress;

    /**
     * Replaced on every load, so callers must fetch it through getCounter each time rather than
     * keep a reference.
     */
    private SchoolIdCounter counter;

    WorkFileStore(LsssContext host,
            FileCatalog schoolData,
            SchoolCollection schoolReader,
            DataLayer progressReader)
    {
        counter = new SchoolIdCounter();
        this.host = host;
        this.schoolData = schoolData;
        this.schoolSerializer = schoolReader;
        this.progress = progressReader;
    }

    public SchoolIdCounter getCounter()
    {
        return counter;
    }

    @Override
    public void loadWorkFiles(ProgressMonitor monitor)
    {
        // The loading flag is cleared in finally, so a failure while reading never leaves the
        // layer marked as loading.
        progress.setLoading(true);
        try {
            readWorkFiles(monitor);
        }
        finally {
            progress.setLoading(false);
        }
    }

    private void readWorkFiles(ProgressMonitor monitor)
    {
        // A fresh counter starts at zero and stays there if no work data file is found.
        counter = new SchoolIdCounter();

        // The old layer state and schools are dropped first, so a missing work directory leaves
        // both empty rather than stale.
        progress.clear();
        schoolSerializer.clearSchools();
        Path dir = getWorkDirectory();
        if (dir == null)
            return;

        // The directory is scanned once, and that scan answers every contains check below.
        DirectoryScan workAccess = DirectoryScan.of(dir,
                new CancelToken());
        Path workDataFile = dir.resolve(workDataFileName);
        if (workAccess.contains(workDataFile))
        {
            try
            {
                counter.loadElement(XmlFiles.read(workDataFile)
                        .getRootElement());
            }
            catch (IOException e)
            {
                Log.LOGGER.log(Level.WARNING, "Error loading file " + workDataFile, e);
            }
        }

        // One tick per catalog entry, counted before its file is checked, so entries without a
        // work file still advance the progress.
        List<FileEntry> cells = schoolData.getIndex().getEntries();
        Listener tick = monitor.counter(cells.size());
        List<School> newSchools = cells.parallelStream()
                .flatMap(cell ->
                {
                    tick.changed();
                    Path file = workFilePath(dir, cell);
                    if (workAccess.contains(file))
                    {
                        try {
                            Element root = XmlFiles.read(file).getRootElement();
                            // Older files are upgraded before the layer and the school reader see
                            // them.
                            Element encoded = upgradeWorkFile(root);
                            progress.load(encoded);
                            Element schools = encoded.element(
                                    "schools");
                            if (schools != null)
                                return schoolSerializer.readSchools(schools, counter);
                        }
                        catch (Exception ex) {
                            Log.LOGGER
                            .log(Level.WARNING, "Error reading PROMBE work file " +
                                    file.getFileName(), ex);
                        }
                    }
                    return Stream.empty();
                })
                .toList();
        // All schools are added in one call after the parallel read has finished.
        schoolSerializer.addSchools(newSchools);
    }

    public List<Path> listWorkFiles(ProgressMonitor monitor,
            CancelToken cancel)
    {
        // Returns the paths a save would touch: the work data file if the counter's XML differs
        // from it, each missing or changed work file, and each existing work file that would now
        // be empty and so be deleted. Paths are added from parallel threads, so their order is not
        // defined. A cancelled token skips the entries not yet reached but returns what was
        // already gathered.
        if (schoolData.getIndex().isEmpty())
            return List.of();

        Path dir = getWorkDirectory();
        if (dir == null)
            return List.of();

        DirectoryScan workAccess = DirectoryScan.of(dir, new CancelToken());
        List<Path> changes = Collections.synchronizedList(
                new ArrayList<>());
        Path oldWorkDataFile = dir.resolve(workDataFileName);
        if (!XmlFiles.sameContent(counter.toElement(), oldWorkDataFile))
            changes.add(oldWorkDataFile);

        List<FileEntry> cells = schoolData.getIndex().getEntries();
        Listener tick = monitor.counter(cells.size());
        cells.parallelStream().forEach(cell ->
        {
            if (cancel.isCancelled())
                return;
            tick.changed();
            Element newWorkFile = buildWorkFile(cell.getLocation());
            Path file = workFilePath(dir, cell);

            boolean exists = workAccess.contains(file);
            // With null content an existing file counts as a change, because save would delete it.
            // Otherwise the file counts if it is absent or its content differs.
            if (newWorkFile == null ? exists :
                    (!exists || !XmlFiles.sameContent(newWorkFile, file)))
                changes.add(file);
        });
        return changes;
    }

    public void saveWorkFiles(ProgressMonitor monitor,
            CancelToken cancel)
    {
        // Does nothing for an empty catalog or when no work directory is set. Otherwise the
        // counter is written first and then each entry's file. Write and delete failures are
        // logged per file and do not stop the rest, and a cancel leaves files already written in
        // place.
        if (schoolData.getIndex().isEmpty())
            return;

        Path dir = getWorkDirectory();
        if (dir == null)
            return;

        Path workDataFile = dir.resolve(workDataFileName);
        try
        {
            XmlFiles.write(workDataFile, counter.toElement());
        }
        catch (IOException e)
        {
            Log.LOGGER.log(Level.WARNING, "Error writing work data file " + workDataFile, e);
        }

        List<FileEntry> cells = schoolData.getIndex().getEntries();
        Listener tick = monitor.counter(cells.size());
        cells.parallelStream().forEach(cell ->
        {
            if (cancel.isCancelled())
                return;
            tick.changed();
            Path file = workFilePath(dir, cell);
            Element newWorkFile = buildWorkFile(cell.getLocation());

            if (newWorkFile != null)
            {
                try {
                    XmlFiles.write(file, newWorkFile);
                }
                catch (IOException ex)
                {
                    Log.LOGGER.log(Level.WARNING, "Error writing work file " + file, ex);
                }
            }
            else
            {
                try {
                    Files.deleteIfExists(file);
                }
                catch (IOException ex)
                {
                    Log.LOGGER.log(Level.WARNING, "Error deleting work file " + file, ex);
                }
            }
        });
    }

    /**
     * Returns null when neither the layer nor the registry has anything for this data file's span,
     * and callers treat that as no file at all.
     */
    private @Nullable Element buildWorkFile(PingIndex data)
    {
        Element root = DocumentHelper.createElement(
                "prombeWorkFile")
                .addAttribute("version", version);

        Element times = progress.toElement(data);
        if (!times.elements().isEmpty())
            root.add(times);
        Element schools = schoolSerializer.toXml(periodOf(data));
        if (!schools.elements().isEmpty())
            root.add(schools);

        if (root.elements().isEmpty())
            return null;
        return root;
    }

    /**
     * The span of the data file whose first ping is given: up to just before the next file's first
     * ping, or without end for the last file.
     */
    private PingRange periodOf(PingIndex first)
    {
        // Starts at the largest ping number, so any later file start can only pull the end
        // earlier.
        PingIndex last = new PingIndex(Integer.MAX_VALUE, Instant.parse("9999-12-31T23:59:59Z"), null);
        for (FileEntry entry : schoolData.getIndex().getEntries())
        {
            PingIndex start = entry.getLocation();
            // Keeps the earliest start after first. For example, with files starting at pings 0,
            // 500 and 900 and first at 500, last becomes ping 899, timed 100 ns before the third
            // file's start.
            if (start.compareTo(first) > 0 && start.compareTo(last) < 0)
                last = new PingIndex(start.getPingNumber() - 1, start.getInstant().minusNanos(100), null);
        }
        return PingRange.ofUnsorted(first, last);
    }

    /**
     * Retrieves current working directory for work files.
     * <p>
     * Returns null if no folder is set.
     */
    public @Nullable Path getWorkDirectory()
    {
        // Work files live in a "prombe" subfolder of the project's WORK folder.
        Path dir = host.getProject().getDirectories().get(
                DirectoryType.WORK).getPath();
        // A null path here makes list and save return at once, and makes load stop just after
        // clearing.
        return dir == null ? null : dir.resolve(folderName);
    }

    private static Path workFilePath(
            Path dir, FileEntry e)
    {
        return dataFilePath(dir, e,
                workFileSuffix);
    }

    private static Element upgradeWorkFile(Element encoded)
    {
        return upgrader.upgrade(encoded);
    }

    @Override
    public String getLabelsFileName()
    {
        return labelsFileName;
    }
}
