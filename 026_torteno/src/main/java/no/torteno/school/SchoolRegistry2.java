/*
 * Keeps every school of one region kind in a map keyed by school number, plus the set of numbers
 * removed since the last save. Create, merge, update and remove first record snapshots in
 * SchoolHistory, then notify the SchoolManager events and the change tracker. saveTo writes one
 * "school-N.work" XML file per school and an index file. load rebuilds the schools from those
 * files and keeps only schools whose ping names overlap the default plan's attribute names,
 * extending the plan with neighbouring data files when the loaded schools reach past it. The
 * update queue feeds every posted school back into fireChanged.
 */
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
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.SneakyThrows;

import no.torteno.profos.playback.Viewer;
import no.torteno.analysis.data.plan.Attribute;
import no.torteno.analysis.data.plan.AttributeValue;
import no.torteno.analysis.data.plan.EntryList;
import no.torteno.analysis.data.plan.MenuItemKind;
import no.torteno.analysis.data.plan.SchoolPlan;
import no.torteno.analysis.data.plan.attribute.AttributeData;
import no.torteno.analysis.data.plan.factory.EntryFactory;
import no.torteno.analysis.data.store.SchoolStore;
import no.torteno.analysis.school.index.SchoolIndexer;
import no.torteno.analysis.school.mask.Attachment;
import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.source.DataReader;
import no.torteno.korona.data.source.FileSource;
import no.torteno.korona.data.source.ReaderConfig;
import no.torteno.korona.math.range.Range;
import no.torteno.lsss.app.model.files.scan.DataFileScanner;
import no.torteno.tools.CollectionUtil;
import no.torteno.tools.Holder;
import no.torteno.tools.Max;
import no.torteno.tools.Min;
import no.torteno.tools.event.ChangeNotifier;
import no.torteno.tools.event.UpdateQueue;
import no.torteno.tools.files.FileLister;
import no.torteno.tools.logging.Log;
import no.torteno.tools.task.TaskMonitor;
import no.torteno.tools.xml.XmlFiles;

import org.dom4j.Document;
import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

public class SchoolRegistry2 {

    /**
     * The index file sits in the same folder as the school files and lists the school numbers that
     * were saved.
     */
    private static final String indexFileName = "schools.xml";

    private final Viewer dataContext;

    /**
     * Reset to the default plan by reset. collectChangedSchools may later replace it with a plan
     * widened by data files before and after the default range.
     */
    private SchoolPlan plan;

    private final DataReader fileStore;

    private final DataFileScanner fileIndexer;

    /**
     * The counter is shared with the caller. createSchool takes the next value from it, and load
     * raises it to at least the index's last number so new schools do not reuse loaded numbers.
     */
    private final AtomicInteger idCounter;

    private final Map<Integer, School> schoolsById = new ConcurrentHashMap<Integer, School>();

    /**
     * Holds the numbers whose work files saveTo must delete; register takes a number out again
     * when a school with that number comes back.
     */
    private final Set<Integer> deletedIds = ConcurrentHashMap.newKeySet();

    private final SchoolSelection selection;

    private final SchoolHistory history = new SchoolHistory(this);

    private final MenuItemKind regionKey;

    private final SchoolIndexer indexer;

    private final SchoolManager events = new SchoolManager(this);

    /**
     * Holds at most one other registry, set by attach and returned by getCurrent.
     */
    private final Holder<SchoolRegistry2> listeners
            = new Holder<SchoolRegistry2>();

    private final ChangeNotifier changeTracker = new ChangeNotifier();

    private final UpdateQueue<School> updates = new UpdateQueue<School>();

    /**
     * Only exposed here; nothing in this class posts to it or listens to it.
     */
    private final UpdateQueue<School> deferredUpdates = new UpdateQueue<School>();

    public SchoolRegistry2(AtomicInteger idCounter, MenuItemKind regionKey, Viewer dataContext,
            DataReader fileStore, DataFileScanner fileIndexer) {
        super();
        this.idCounter = idCounter;
        this.dataContext = dataContext;
        // The selection is taken from the data context for this region kind, so it can be shared
        // with other users of that context.
        this.selection = dataContext.getPrimaryStore(regionKey);
        this.fileIndexer = fileIndexer;
        this.plan = new SchoolPlan(new EntryList(), dataContext.getCollection());
        this.fileStore = fileStore;
        this.regionKey = regionKey;
        this.indexer = SchoolIndexer.forKind(regionKey);
        // This listener is why posting a school to updates is enough to fire its change event.
        updates.addListener(school -> fireChanged((School) school));
    }

    @Override
    public String toString() {
        return regionKey + ", " + schoolsById.size() + " schools";
    }

    public MenuItemKind getRegionKey() {
        return regionKey;
    }

    public SchoolIndexer getIndexer() {
        return indexer;
    }

    public SchoolPlan getDefaultPlan() {
        return dataContext.getDataSet();
    }

    SchoolPlan getPlan() {
        return plan;
    }

    SchoolStore getStore() {
        return dataContext.getCache();
    }

    public ChangeNotifier getChangeTracker() {
        return changeTracker;
    }

    public UpdateQueue<School> getUpdates() {
        return updates;
    }

    public UpdateQueue<School> getDeferredUpdates() {
        return deferredUpdates;
    }

    public SchoolHistory getHistory() {
        return history;
    }

    public SchoolRegistry2 getCurrent() {
        return listeners.get();
    }

    /**
     * The kinds are compared by reference; a registry of the same kind is rejected and any other
     * kind replaces the one held before.
     */
    public void attach(SchoolRegistry2 other) {
        if (regionKey == other.getRegionKey()) {
            throw new IllegalArgumentException();
        }
        listeners.set(other);
    }

    /**
     * incrementAndGet means a counter at 41 gives the new school number 42.
     */
    public School createSchool(Attachment attachment) {
        return register(new School(this, idCounter.incrementAndGet(), attachment, fileStore));
    }

    /**
     * Used when an undo or redo recreates a removed school; the history ignores the recordCreation
     * call in register because applying is set then.
     */
    School loadSchool(int schoolId, Element element) {
        School school = new School(this, schoolId, new Attachment(), fileStore);
        school.loadFromElement(element, this);
        return register(school);
    }

    /**
     * Every school added outside load passes through here, so it is both recorded for history and
     * announced.
     */
    private School register(School school) {
        schoolsById.put(school.getNumber(), school);
        // A number that was deleted and then restored by undo must not have its file removed on
        // the next save.
        deletedIds.remove(school.getNumber());
        history.recordCreation(school);
        fireChanged(school);
        changeTracker.fire();
        return school;
    }

    public void fireChanged(School school) {
        events.addSchool(school);
    }

    public void addSchools(Collection<School> schools) {
        schools.forEach(this::fireChanged);
    }

    public SchoolManager getEvents() {
        return events;
    }

    /**
     * Only a school with an empty mask is removed. Any other school is posted as an update, which
     * re-fires it as changed.
     */
    public void delete(School school) {
        if (school.getMask().isEmpty()) {
            removeSchool(school);
        } else {
            updates.post(school);
        }
    }

    /**
     * The selection drops the school and its active types first.
     */
    public void removeSchool(School school) {
        getSelection().removeSchool(school);
        // The snapshot is taken while the school is still registered. Because the school then
        // disappears from the map, commit records this as a deletion.
        history.recordOriginal(school);
        schoolsById.remove(school.getNumber());
        deletedIds.add(school.getNumber());
        events.removeSchool(school);
        changeTracker.fire();
    }

    public Collection<School> getSchools() {
        return Collections.unmodifiableCollection(schoolsById.values());
    }

    /**
     * Schools that have no data for the attribute are skipped rather than yielding nulls.
     */
    public Stream<AttributeData> streamSchoolData(Attribute attribute) {
        return schoolsById.values().stream()
                .map(school -> school.getMask().get(attribute))
                .filter(Objects::nonNull);
    }

    public Stream<School> filterSchools(Attribute attribute) {
        return schoolsById.values().stream()
                .filter(school -> school.getMask().getDataMap().containsKey(attribute));
    }

    /**
     * Returns the first match in the map's iteration order. ConcurrentHashMap does not define that
     * order, so when ranges overlap, which school is returned is not fixed.
     */
    @Nullable
    public School findSchool(Attribute attribute, AttributeValue value) {
        for (School school : schoolsById.values()) {
            AttributeData data = school.getMask().get(attribute);
            if (data != null) {
                Range range = data.getRange(value.getKey());
                if (range != null && range.contains(value.getValue())) {
                    return school;
                }
            }
        }
        return null;
    }

    @Nullable
    public School getSchool(int schoolId) {
        return schoolsById.get(schoolId);
    }

    public SchoolSelection getSelection() {
        return selection;
    }

    /**
     * Keeps the school with the lowest number and folds the others into it. For example, schools
     * 7, 3 and 9 leave school 3, with the masks of 7 and 9 merged in and 7 and 9 removed.
     */
    public School merge(Collection<School> schools) {
        // A single school is returned as it is, with no snapshot and no update. An empty
        // collection reaches orElseThrow and raises IllegalArgumentException.
        if (schools.size() == 1) {
            return schools.iterator().next();
        }
        List<School> list = new ArrayList<>(schools);
        School primary = list.stream()
                .min(Comparator.comparingInt(School::getNumber))
                .orElseThrow(() -> new IllegalArgumentException("No schools"));
        Attachment mask = primary.getMask().copy();
        // The snapshot must be taken before setMask changes the primary school, so that undo
        // restores its old mask.
        history.recordOriginal(primary);
        Set<Attribute> types = new HashSet<>();
        for (School school : list) {
            if (school != primary) {
                // The active types are read before removeSchool, because removeSchool drops that
                // school's entry from the selection.
                types.addAll(getSelection().getTypesFor(school));
                mask.merge(school.getMask());
                removeSchool(school);
            }
        }
        // The merged mask was built on a copy and is installed in one step here.
        primary.setMask(mask);
        getSelection().addActiveTypes(Collections.singletonMap(primary, types));
        updates.post(primary);
        return primary;
    }

    /**
     * Snapshots the school, merges the update into a copy of its mask, installs the copy and posts
     * the school.
     */
    public void update(School school, Attachment update) {
        history.recordOriginal(school);
        Attachment mask = school.getMask().copy();
        mask.merge(update);
        school.setMask(mask);
        updates.post(school);
    }

    @SneakyThrows
    public void saveTo(Path folder, TaskMonitor monitor) {
        for (School school : schoolsById.values()) {
            // Cancelling returns before the index is written and before old files are deleted, so
            // deletedIds stays intact for a later save.
            if (monitor.isCancelled()) {
                return;
            }
            Path file = schoolFile(folder, school.getNumber());
            XmlFiles.write(school.toElement(), file);
        }
        Path indexFile = folder.resolve(indexFileName);
        createIndex(indexFile).save(indexFile);
        // Deletion runs after the index is saved, and the set is cleared only once every file has
        // been handled.
        for (Integer id : deletedIds) {
            Files.deleteIfExists(schoolFile(folder, id));
        }
        deletedIds.clear();
    }

    /**
     * Starts from the index already on disk, so numbers listed there are kept, then adds every
     * live number and takes out every deleted one.
     */
    private SchoolRegistry createIndex(Path indexFile) throws IOException {
        SchoolRegistry created = new SchoolRegistry();
        created.load(indexFile);
        created.getIds().addAll(schoolsById.keySet());
        created.getIds().removeAll(deletedIds);
        return created;
    }

    /**
     * Replaces all state with the contents of the folder. If the data reader holds no data, no
     * school is loaded, but the change tracker still fires. Schools loaded here do not go through
     * register, so they leave no history.
     */
    public void load(Path folder) {
        reset();
        Path indexFile = folder.resolve(indexFileName);
        // The index is built from the index file when it can be read. When the index is empty, it
        // is built from the numbers in the work-file names instead.
        if (!fileStore.getData().isEmpty()) {
            SchoolRegistry index = new SchoolRegistry();
            try {
                index.load(indexFile);
            } catch (IOException ex) {
                Log.LOGGER.log(Level.WARNING, "Error loading index file " + indexFile, ex);
            }
            if (index.getIds().isEmpty()) {
                try {
                    FileLister.list(folder).stream()
                            .flatMapToInt(path -> parseSchoolId(path).stream())
                            .forEach(id -> index.getIds().add(id));
                } catch (IOException e) {
                    Log.LOGGER.log(Level.WARNING, "Error listing files in " + folder, e);
                }
            }
            if (!index.getIds().isEmpty()) {
                // Uses the index's last number, so later createSchool calls continue above it.
                idCounter.set(Math.max(idCounter.get(), index.getIds().last()));
            }
            List<Integer> changedIds = new ArrayList<>();
            collectChangedSchools(folder, index, changedIds);
            // Files are read in parallel. A file that cannot be read is logged and becomes null,
            // which the filter then drops. The map is filled afterwards, in a sequential forEach.
            changedIds.parallelStream().map(id -> {
                School school = new School(this, id, new Attachment(), fileStore);
                Path schoolFile = schoolFile(folder, id);
                Document doc;
                try {
                    doc = XmlFiles.read(schoolFile);
                } catch (IOException ioe) {
                    if (Files.exists(schoolFile)) {
                        Log.LOGGER.log(Level.WARNING, "Error loading work file for school " + id + ": " + schoolFile, ioe);
                    } else {
                        Log.LOGGER.log(Level.WARNING, "Work file for school " + id + " does not exist: " + schoolFile);
                    }
                    return null;
                }
                school.loadFromElement(doc.getRootElement(), this);
                return school;
            }).filter(Objects::nonNull)
                    .collect(Collectors.toList())
                    .forEach(school -> {
                        schoolsById.put(school.getNumber(), school);
                        // Hidden schools are stored in the map but no change event is fired for
                        // them.
                        if (!school.getAspects().isHidden()) {
                            fireChanged(school);
                        }
                    });
        }
        changeTracker.fire();
    }

    /**
     * Does not fire the change tracker; load fires it once at the end.
     */
    public void reset() {
        history.clearHistory();
        selection.clear();
        deletedIds.clear();
        schoolsById.clear();
        plan = getDefaultPlan();
    }

    /**
     * Selects which indexed schools to load by comparing ping names as strings with the default
     * plan's first and last attribute names. For example, with default names "f010".."f020", a
     * school spanning "f005".."f012" overlaps and lowers min to "f005". A school spanning
     * "f030".."f040" is skipped. The default plan must have at least one attribute, because get(0)
     * is called on it.
     */
    private void collectChangedSchools(Path folder, SchoolRegistry index, List<Integer> changedIds) {
        EntryList defaultList = getDefaultPlan().getEntries();
        List<Attribute> attributes = defaultList.getAttributes();
        String minTime1 = attributes.get(0).getName();
        String maxTime1 = CollectionUtil.last(attributes).getName();
        String min = minTime1;
        String max = maxTime1;
        for (Integer id : index.getIds()) {
            Path file = schoolFile(folder, id);
            Document doc;
            try {
                doc = XmlFiles.read(file);
            } catch (IOException ex) {
                if (Files.exists(file)) {
                    Log.LOGGER.log(Level.WARNING, "Error loading work file for school " + id + ": " + file, ex);
                } else {
                    Log.LOGGER.log(Level.WARNING, "Work file for school " + id + " does not exist: " + file);
                }
                continue;
            }
            Element maskElement = doc.getRootElement().element("mask");
            // A school file with no mask content is treated as deleted, so the next save removes
            // that file.
            if (maskElement == null || maskElement.elements().isEmpty()) {
                Log.LOGGER.warning("Empty school in file: " + file);
                deletedIds.add(id);
            } else {
                List<Element> pings = maskElement.elements("ping");
                String minTime2 = EntryList.nameOf(pings.get(0));
                String maxTime2 = EntryList.nameOf(CollectionUtil.last(pings));
                // Two ranges overlap when each one starts no later than the other ends.
                if (maxTime2.compareTo(minTime1) >= 0 && minTime2.compareTo(maxTime1) <= 0) {
                    changedIds.add(id);
                    min = Min.of(min, minTime2);
                    max = Max.of(max, maxTime2);
                }
            }
        }
        // When no loaded school reaches outside the default names, the default plan is used
        // unchanged.
        if (min.compareTo(minTime1) >= 0 && max.compareTo(maxTime1) <= 0) {
            plan = getDefaultPlan();
        } else {
            // Extend the default plan with the data files the loaded schools reach into
            List<DataFile> before = new ArrayList<>();
            List<DataFile> after = new ArrayList<>();
            // Data files are searched recursively under the folder that holds the first default
            // attribute's file.
            Path dbFolder = attributes.get(0).getPath().getParent();
            TaskMonitor monitor = new TaskMonitor();
            List<Path> allFiles;
            try {
                allFiles = FileLister.listRecursively(dbFolder, monitor);
            } catch (IOException ex) {
                Log.LOGGER.log(Level.WARNING, "Error listing files in " + dbFolder, ex);
                allFiles = Collections.emptyList();
            }
            for (DataFile f : fileIndexer.scan(allFiles, monitor)) {
                String name = f.getPath().getFileName().toString();
                // Files named from min up to, but not including, the first default name go before
                // the default plan. Files named after the last default name, up to max, go after
                // it.
                if (name.compareTo(min) >= 0 && name.compareTo(minTime1) < 0) {
                    before.add(f);
                }
                if (name.compareTo(max) <= 0 && name.compareTo(maxTime1) > 0) {
                    after.add(f);
                }
            }
            EntryList beforeList = buildFromFiles(before);
            // The before list is offset by minus its own attribute count, so it ends just before
            // index zero. For example, 3 attributes give an offset of -3, and the after list
            // starts at the default count.
            beforeList.setOffset(-beforeList.getAttributes().size());
            EntryList afterList = buildFromFiles(after);
            afterList.setOffset(attributes.size());
            EntryList merged = new EntryList();
            merged.getAttributes().addAll(beforeList.getAttributes());
            merged.getAttributes().addAll(attributes);
            merged.getAttributes().addAll(afterList.getAttributes());
            // The merged plan keeps the default plan's collection, with its attributes in the
            // order before, default, after.
            plan = new SchoolPlan(merged, getDefaultPlan().getCollection());
        }
    }

    /**
     * Opens a fresh reader with a default configuration over the given files, loads them, and
     * turns the loaded data into an entry list.
     */
    private static EntryList buildFromFiles(List<DataFile> files) {
        DataReader dataStore = new DataReader(new ReaderConfig());
        FileSource ranges = new FileSource(files);
        dataStore.open(ranges);
        ranges.getLoader().load();
        return EntryFactory.fromData(dataStore.getData());
    }

    /**
     * Adds to files every path that a save would write or delete.
     */
    public void collectChangedFiles(Path folder, Collection<Path> files, TaskMonitor monitor) {
        Path indexFile = folder.resolve(indexFileName);
        if (Files.exists(indexFile)) {
            try {
                // The index counts as changed if its rebuilt form differs from the file or if the
                // file cannot be read.
                if (!XmlFiles.matchesFile(createIndex(indexFile).toElement(), indexFile)) {
                    files.add(indexFile);
                }
            } catch (IOException ex) {
                files.add(indexFile);
            }
        } else if (!schoolsById.isEmpty()) {
            files.add(indexFile);
        }
        // Cancelling stops here, which also skips the check for deleted files.
        for (School school : schoolsById.values()) {
            if (monitor.isCancelled()) {
                return;
            }
            Path file = schoolFile(folder, school.getNumber());
            if (!XmlFiles.matchesFile(school.toElement(), file)) {
                files.add(file);
            }
        }
        // Only deleted numbers whose files still exist need work.
        for (Integer id : deletedIds) {
            Path file = schoolFile(folder, id);
            if (Files.exists(file)) {
                files.add(file);
            }
        }
    }

    /**
     * For example, number 42 maps to "school-42.work" inside the folder.
     */
    private static Path schoolFile(Path folder, int schoolId) {
        return folder.resolve("school-" + schoolId + ".work");
    }
    
    /**
     * The inverse of schoolFile. Names that do not follow the pattern, or that have no whole
     * number between prefix and suffix, give an empty result.
     */
    private static OptionalInt parseSchoolId(Path file) {
        String name = file.getFileName().toString();
        if (!name.startsWith("school-") || !name.endsWith(".work")) {
            return OptionalInt.empty();
        }
        // 7 is the length of "school-" and 5 the length of ".work". "school-42.work" yields "42",
        // while "school-.work" yields an empty string that fails to parse.
        String numberText = name.substring(7, name.length() - 5);
        int id;
        try {
            id = Integer.parseInt(numberText);
        } catch (NumberFormatException e) {
            return OptionalInt.empty();
        }
        return OptionalInt.of(id);
    }

}
