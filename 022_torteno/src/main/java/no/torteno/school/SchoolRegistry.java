package no.torteno.school;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.stream.Stream;

import lombok.SneakyThrows;
import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.korona.data.DataStore;
import no.torteno.korona.data.file.DataFile;
import no.torteno.lsss.core.model.data.files.SchoolLoader;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.BeamType;
import no.torteno.profos.model.Cell;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.DataFileSet;
import no.torteno.profos.model.PingCache;
import no.torteno.playback.PlaybackModel;
import no.torteno.aspect.AspectDefinition;
import no.torteno.school.detection.MaskMap;
import no.torteno.tools.Maxima;
import no.torteno.tools.Minima;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.files.FileLists;
import no.torteno.tools.logging.Log;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.xml.XmlFiles;

import org.dom4j.Document;
import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * The schools of one data type, with their selection, undo handling and
 * work files.
 */
public final class SchoolRegistry {

    private static final String INDEX_FILE = "schools.xml";

    private final PlaybackModel playback;
    private final AtomicInteger idCounter;

    /**
     * Schedule covering the loaded schools. Replaced by {@link #load}.
     */
    private PingCache schedule;

    private final DataStore dataStore;
    private final SchoolLoader loader;
    /** Schools by id. */
    private final Map<Integer, School> schools = new ConcurrentHashMap<>();
    /**
     * Ids whose {@code school-N.work} file is deleted on the next save.
     */
    private final Set<Integer> removedIds = ConcurrentHashMap.newKeySet();

    /** Selection of this registry. */
    private final SchoolSet selection;
    private final SchoolEdits undoManager = new SchoolEdits(this);
    private final BeamType beamType;
    private final AspectDefinition aspectDefinition;
    private final SchoolManager schoolManager = new SchoolManager(this);
    /**
     * Linked registry of another data type, set by {@link #setParent}.
     */
    private final AtomicReference<SchoolRegistry> parent = new AtomicReference<>();
    /** Incremented when schools are added, removed or loaded. */
    private final ChangeSignal changeTracker = new ChangeSignal();
    private final EventSource<School> dirtySchools = new EventSource<>();
    private final EventSource<School> removedSchools = new EventSource<>();

    public SchoolRegistry(AtomicInteger id, BeamType beamType, PlaybackModel playback,
            DataStore dataStore, SchoolLoader loader) {
        this.idCounter = id;
        this.playback = playback;
        this.selection = playback.getSelection(beamType);
        this.loader = loader;
        this.schedule = new PingCache(new DataFileSet(), playback.getLoader());
        this.dataStore = dataStore;
        this.beamType = beamType;
        this.aspectDefinition = AspectDefinition.forType(beamType);

        // Each school passed to this listener, that is each school marked dirty, is recorded in
        // the change history.
        dirtySchools.addListener(this::recordChange);
    }

    /**
     * Label of this registry: the data type and the number of schools.
     */
    @Override
    public String toString() {
        return this.beamType + ", " + this.schools.size() + " schools";
    }

    public BeamType getBeamType() {
        return beamType;
    }

    public AspectDefinition getAspectDefinition() {
        return aspectDefinition;
    }

    /**
     * The schedule of the playback model.
     */
    public PingCache getSchedule() {
        return playback.getScene();
    }

    /** Schedule widened to cover the loaded schools. */
    PingCache getCurrentSchedule() {
        return schedule;
    }

    DataFileSet getData() {
        return playback.getSceneData();
    }

    ProfosTransducerSettings getTransducerSettings() {
        return playback.getTransducerSettings();
    }

    public ChangeSignal getChangeTracker() {
        return changeTracker;
    }

    public EventSource<School> getDirtySchools() {
        return dirtySchools;
    }

    public EventSource<School> getRemovedSchools() {
        return removedSchools;
    }

    /**
     * Undo/redo handling for edits to the schools of this registry.
     */
    public SchoolEdits getUndoManager() {
        return undoManager;
    }

    public SchoolRegistry getParent() {
        return parent.get();
    }

    public void setParent(SchoolRegistry parent) {
        if (beamType == parent.beamType) {
            throw new IllegalArgumentException();
        }
        this.parent.set(parent);
    }

    public School createSchool(MaskMap masks) {
        // Ids start one above the counter; load raises the counter to the highest indexed id, so
        // new ids do not reuse an existing work file name.
        return registerSchool(new School(this, idCounter.incrementAndGet(), masks));
    }

    School loadSchool(int id, Element element) {
        School school = new School(this, id, new MaskMap());
        school.fromXml(element);
        return registerSchool(school);
    }

    private School registerSchool(School school) {
        schools.put(school.getId(), school);
        // A re-added id (for example by undo) must not have its work file deleted on the next
        // save.
        removedIds.remove(school.getId());
        // A null before-state means that undoing the pending edit deletes this school again.
        undoManager.markRemoved(school);
        recordChange(school);
        changeTracker.fire();
        return school;
    }

    /** Records {@code school} in the change history. */
    public void recordChange(School school) {
        schoolManager.addSchool(school);
    }

    public void recordChanges(Collection<School> schools) {
        schools.forEach(this::recordChange);
    }

    public SchoolManager getSchoolManager() {
        return schoolManager;
    }

    /**
     * Deletes the school if its mask is empty, otherwise adds it to the dirty schools.
     */
    public void retireSchool(School school) {
        if (school.getMask().isEmptyAfterClean()) {
            deleteSchool(school);
        } else {
            dirtySchools.fire(school);
        }
    }

    public void deleteSchool(School school) {
        selection.removeSchool(school);
        undoManager.snapshot(school);
        // snapshot runs before removal, so commit sees the id missing and records a deletion.
        schools.remove(school.getId());
        // The work file of a removed id is deleted on the next save.
        removedIds.add(school.getId());
        schoolManager.removeSchool(school);
        changeTracker.fire();
    }

    public Collection<School> getSchools() {
        // A read-only live view, which follows later additions and removals.
        return Collections.unmodifiableCollection(schools.values());
    }

    public Stream<MaskSet> streamEntries(DataEntry ping) {
        return schools.values().stream().map(school -> school.getMask().getMask(ping)).filter(Objects::nonNull);
    }

    public Stream<School> findSchoolsWith(DataEntry ping) {
        return schools.values().stream().filter(school -> school.getMask().getMasks().containsKey(ping));
    }

    public @Nullable School findSchool(DataEntry ping, Cell query) {
        // Returns the first match in map iteration order, which ConcurrentHashMap leaves undefined
        // when several schools match.
        for (School school : schools.values()) {
            MaskSet track = school.getMask().getMask(ping);
            if (track != null && track.isMaskedAt(query)) {
                return school;
            }
        }

        return null;
    }

    public @Nullable School getSchool(int id) {
        return schools.get(id);
    }

    public SchoolSet getSelection() {
        return selection;
    }

    /**
     * Merges the schools into the one with the lowest id and deletes the others.
     */
    public School mergeSchools(Collection<School> toMerge) {
        // A single school is returned unchanged, with no snapshot and not marked dirty. An empty
        // collection reaches orElseThrow.
        if (toMerge.size() == 1) {
            return toMerge.iterator().next();
        }
        List<School> schoolList = new ArrayList<>(toMerge);
        School destination = schoolList.stream()
                .min(Comparator.comparingInt(School::getId))
                .orElseThrow(() -> new IllegalArgumentException("No schools"));
        // Work on a copy so the destination keeps its old mask until setMask, after the snapshot
        // below has captured it.
        MaskMap masks = destination.getMask().copy();
        undoManager.snapshot(destination);
        Set<DataEntry> destinationTeachers = new HashSet<>();
        for (School removed : schoolList) {
            if (removed != destination) {
                // Read the teachers before deleteSchool, because removing a school from the
                // selection also drops its teacher assignment.
                Set<DataEntry> teachers = selection.getTeachers(removed);
                destinationTeachers.addAll(teachers);
                masks.addAll(removed.getMask());
                deleteSchool(removed);
            }
        }
        destination.setMask(masks);
        // Adds to the destination's own teachers rather than replacing them.
        selection.addTeachers(Map.of(destination, destinationTeachers));
        dirtySchools.fire(destination);
        return destination;
    }

    public void updateSchool(School school, MaskMap masks) {
        undoManager.snapshot(school);
        // Adds the given masks to a copy of the current ones.
        MaskMap merged = school.getMask().copy();
        merged.addAll(masks);
        school.setMask(merged);
        dirtySchools.fire(school);
    }


    /**
     * Writes the work files of all schools and the index file, then deletes
     * the work files of removed schools. Stops when {@code task} is cancelled.
     */
    @SneakyThrows
    public void saveAll(Path target, CancelToken task) {
        // A failed write is only logged; the id still goes into the index. On cancel, the index is
        // not written and removedIds are kept for the next save.
        for (School school : schools.values()) {
            if (task.isCancelled()) {
                return;
            }
            Path path = schoolFile(target, school.getId());
            try {
                XmlFiles.write(path, school.toXml());
            } catch (IOException ex) {
                Log.LOGGER.log(Level.WARNING, "Error writing school work file: " + path, ex);
            }
        }
        Path indexPath = target.resolve(INDEX_FILE);
        // IOExceptions from here on are thrown unchecked through @SneakyThrows, leaving removedIds
        // uncleared.
        createIndex(indexPath).save(indexPath);
        // Delete the work files of removed schools.
        for (Integer id : removedIds) {
            Files.deleteIfExists(schoolFile(target, id));
        }
        removedIds.clear();
    }

    private SchoolIndex createIndex(Path indexPath) throws IOException {
        SchoolIndex index = new SchoolIndex();
        // Start from the index on disk so that ids not loaded (outside the slot range) stay
        // listed.
        index.load(indexPath);
        index.getIds().addAll(schools.keySet());
        // Removed ids leave the index in the same save that deletes their work files.
        index.getIds().removeAll(removedIds);
        return index;
    }

    /**
     * Loads the schools from the work files in {@code workDir}, using the
     * {@code schools.xml} index file when it lists any ids.
     */
    public void load(Path workDir) {
        reset();
        Path indexPath = workDir.resolve(INDEX_FILE);
        // With no data there is nothing to load, but listeners are still notified of the cleared
        // registry.
        if (getData().getFiles().isEmpty()) {
            changeTracker.fire();
            return;
        }
        SchoolIndex index = new SchoolIndex();
        try {
            index.load(indexPath);
        } catch (IOException ex) {
            Log.LOGGER.log(Level.WARNING, "Error loading index file " + indexPath, ex);
        }
        // Fallback for a missing or empty index: list the work files.
        if (index.getIds().isEmpty()) {
            try {
                // Files not named school-N.work are skipped by parseSchoolId.
                FileLists.list(workDir, new CancelToken()).stream()
                        .flatMapToInt(path -> parseSchoolId(path).stream())
                        .forEach(index.getIds()::add);
            } catch (IOException ex) {
                Log.LOGGER.log(Level.WARNING, "Error listing files in " + workDir, ex);
            }
        }
        // Bump idCounter to at least the highest indexed id.
        if (!index.getIds().isEmpty()) {
            // Math.max never lowers the counter. For example, a counter of 40 and a highest id of
            // 25 keep 40.
            idCounter.set(Math.max(idCounter.get(), index.getIds().last()));
        }
        List<Integer> validIds = new ArrayList<>();
        // Only ids overlapping the slot range are read below. The others stay in the index but are
        // not loaded.
        collectSchoolIds(workDir, index, validIds);
        // Work files are parsed in parallel. The results are gathered with toList and then put
        // into the map one at a time.
        validIds.parallelStream()
                .map(id -> {
                    School school = new School(this, id, new MaskMap());
                    Path path = schoolFile(workDir, id);
                    Document document;
                    try {
                        document = XmlFiles.read(path);
                        if (document == null) {
                            Log.LOGGER.log(Level.WARNING, "Work file for school " + id + " does not exist: " + path);
                            return null;
                        }
                    } catch (IOException ex) {
                        Log.LOGGER.log(Level.WARNING, "Error loading work file for school " + id + ": " + path, ex);
                        // Missing or unreadable files are skipped and their ids are not marked
                        // removed, so they stay in the index.
                        return null;
                    }
                    school.fromXml(document.getRootElement());
                    return school;
                })
                .filter(Objects::nonNull)
                .toList()
                .forEach(school -> {
                    schools.put(school.getId(), school);
                    // Only schools with aspects enter the change history on load.
                    if (!school.getAspects().getPerPing().isEmpty()) {
                        recordChange(school);
                    }
                });
        changeTracker.fire();
    }

    /**
     * Clears the undo state, the selection and all schools.
     */
    public void reset() {
        undoManager.discardAll();
        selection.clear();
        removedIds.clear();
        schools.clear();
        // Back to the playback model's schedule until collectSchoolIds widens it.
        this.schedule = getSchedule();
    }

    /**
     * Adds to {@code schoolIds} the indexed schools whose pings overlap the
     * current slot range, marks schools with an empty mask for deletion, and
     * widens the current schedule with the data files needed to cover the
     * added schools.
     */
    private void collectSchoolIds(Path target, SchoolIndex schoolIndex, List<Integer> schoolIds) {
        // Start from the current slot range; a load can only widen it.
        var existingSlots = getSchedule().getDataSet().getFiles();
        // Requires a non-empty slot list; getFirst and getLast throw on an empty one.
        var existingStart = existingSlots.getFirst();
        var existingEnd = existingSlots.getLast();

        String start = existingStart.getReference();
        String end = existingEnd.getReference();

        // Find the work files that overlap the current range.
        for (Integer id : schoolIndex.getIds()) {
            Path path = schoolFile(target, id);
            Document document;
            try {
                document = XmlFiles.read(path);
                if (document == null) {
                    Log.LOGGER.log(Level.WARNING, "Work file for school " + id + " does not exist: " + path);
                    continue;
                }
            } catch (IOException ex) {
                Log.LOGGER.log(Level.WARNING, "Error loading work file for school " + id + ": " + path, ex);
                continue;
            }
            Element mask = document.getRootElement().element("mask");
            if (mask == null || mask.elements().isEmpty()) {
                Log.LOGGER.warning("Empty school in file: " + path);
                // The empty school's work file is deleted and its id dropped from the index on the
                // next save.
                removedIds.add(id);
                continue;
            }
            List<Element> pings = mask.elements("ping");
            // The first and last ping give the slot range of the school.
            String firstKey = DataFileSet.readReference(pings.getFirst());
            String lastKey = DataFileSet.readReference(pings.getLast());
            // Keys are compared as strings, so slot names must sort in time order. Schools overlap
            // if they end at or after the current start and begin at or before the current end.
            // For example, with a range of C..M, a school with keys K..P overlaps and widens end
            // to P.
            if (lastKey.compareTo(existingStart.getReference()) >= 0 && firstKey.compareTo(existingEnd.getReference()) <= 0) {
                schoolIds.add(id);
                start = Minima.min(start, firstKey);
                end = Maxima.max(end, lastKey);
            }
        }
        // check our dates: see if we need to load some files.
        if (start.compareTo(existingStart.getReference()) >= 0 && end.compareTo(existingEnd.getReference()) <= 0) {
            this.schedule = getSchedule();
        } else {
            // load the files.
            List<DataFile> startFiles = new ArrayList<>();
            List<DataFile> endFiles = new ArrayList<>();
            // Extra files are searched only in the folder of the first current slot.
            Path searchPath = existingStart.getPath().getParent();
            CancelToken listCancel = new CancelToken();
            List<Path> paths;
            try {
                paths = FileLists.list(searchPath, listCancel);
            } catch (IOException ex) {
                Log.LOGGER.log(Level.WARNING, "Error listing files in " + searchPath, ex);
                // On a listing error no files are added, and the schedule is rebuilt from the
                // existing slots alone.
                paths = List.of();
            }
            List<DataFile> files = loader.load(paths, listCancel);
            for (DataFile file : files) {
                String name = file.getPath().getFileName().toString();
                // Files between the new start and the current start.
                if (name.compareTo(start) >= 0 && name.compareTo(existingStart.getReference()) < 0) {
                    startFiles.add(file);
                }
                // Files between the current end and the new end.
                if (name.compareTo(end) <= 0 && name.compareTo(existingEnd.getReference()) > 0) {
                    endFiles.add(file);
                }
            }
            // merge the extra schedules.
            DataFileSet startSchedule = buildWorkSchedule(startFiles, dataStore);
            // Shifted back by its own size so it ends just before the existing slots. For example,
            // 3 extra slots take positions -3 to -1.
            startSchedule.reindexFrom(-startSchedule.getFiles().size());
            DataFileSet endSchedule = buildWorkSchedule(endFiles, dataStore);
            // Continues directly after the existing slots.
            endSchedule.reindexFrom(existingSlots.size());
            // combine the items.
            List<DataEntry> slots = new ArrayList<>();
            slots.addAll(startSchedule.getFiles());
            slots.addAll(existingSlots);
            slots.addAll(endSchedule.getFiles());
            DataFileSet slotList = new DataFileSet();
            slotList.getFiles().addAll(slots);
            schedule = new PingCache(slotList, playback.getLoader());
        }
    }

    private static DataFileSet buildWorkSchedule(List<DataFile> files, DataStore dataStore) {
        // Searched at once, because the slot list is built from the files' entries.
        return new DataFileSet(files.stream().map(DataFile::getPath).toList(), dataStore, new CancelToken());
    }

    /**
     * Adds to {@code differences} the index file and the work files under
     * {@code target} that differ from the current state, and the existing work
     * files of removed schools. Stops when {@code task} is cancelled.
     */
    public void collectUnsavedFiles(Path target, Collection<Path> differences, CancelToken task) {
        Path indexPath = target.resolve(INDEX_FILE);
        // compare the file to the index.
        boolean changed;
        if (Files.exists(indexPath)) {
            try {
                changed = !XmlFiles.sameContent(createIndex(indexPath).toXml(), indexPath);
            } catch (IOException ignored) {
                // An unreadable index is reported as changed.
                changed = true;
            }
        } else {
            // With no index file, an unsaved index exists only if there are schools.
            changed = !schools.isEmpty();
        }
        if (changed) {
            differences.add(indexPath);
        }
        for (School school : schools.values()) {
            // On cancel, the remaining schools and the removed work files are not reported.
            if (task.isCancelled()) {
                return;
            }
            Path path = schoolFile(target, school.getId());
            if (!XmlFiles.sameContent(school.toXml(), path)) {
                differences.add(path);
            }
        }
        for (Integer id : removedIds) {
            Path path = schoolFile(target, id);
            // Only removed ids whose work file still exists count as unsaved.
            if (Files.exists(path)) {
                differences.add(path);
            }
        }
    }

    private static Path schoolFile(Path target, int id) {
        return target.resolve("school-" + id + ".work");
    }

    private static OptionalInt parseSchoolId(Path file) {
        String name = file.getFileName().toString();
        // For example, "school-12.work" gives 12, while "school-x.work" and "other.work" give
        // empty.
        if (!name.startsWith("school-") || !name.endsWith(".work")) {
            return OptionalInt.empty();
        }
        String middle = name.substring("school-".length(), name.length() - ".work".length());
        try {
            return OptionalInt.of(Integer.parseInt(middle));
        } catch (NumberFormatException ignored) {
            return OptionalInt.empty();
        }
    }

}
