/*
 * Keeps the schools of one data key in an id map, mirrors removals into the key's SchoolIndex,
 * records edits in an undo history and announces changes through a notifier and two event sources.
 * Schools are saved as one work file per id plus an index file of ids; removed ids are kept until
 * the next saveAll deletes their files. Loading reads ids from the index file or, failing that,
 * from work file names. It loads only schools whose ping span meets the configured files and
 * widens the state with extra pings where loaded schools reach past it. Any school fired on
 * dirtySchools is put into the dirty tracker by the listener set up in the constructor.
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
import java.util.stream.Stream;

import lombok.SneakyThrows;

import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.store.DataStore;
import no.torteno.korona.data.store.FileSource;
import no.torteno.korona.data.store.StoreOptions;
import no.torteno.korona.util.range.Range;
import no.torteno.lsss.app.data.file.convert.FileConverter;
import no.torteno.survey.data.config.SurveyConfig;
import no.torteno.survey.data.ping.DataKey;
import no.torteno.survey.data.ping.DataState;
import no.torteno.survey.data.ping.FileItem;
import no.torteno.survey.data.ping.FileList;
import no.torteno.survey.data.ping.PingSample;
import no.torteno.survey.data.ping.entry.ItemMask;
import no.torteno.survey.data.ping.factory.FileListFactory;
import no.torteno.survey.school.info.RegistryInfo;
import no.torteno.survey.school.mask.SchoolMask;
import no.torteno.survey.session.SessionContext;
import no.torteno.tools.Max;
import no.torteno.tools.Min;
import no.torteno.tools.ValueHolder;
import no.torteno.tools.event.ChangeNotifier;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.file.FileUtil;
import no.torteno.tools.log.Log;
import no.torteno.tools.task.CancelToken;
import no.torteno.tools.xml.XmlFiles;

import org.dom4j.Document;
import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

public final class SchoolRegistry {

  private static final String SCHOOLS_FILE_NAME = "schools.xml";

  // Fields
  private final SessionContext context;
  /**
   * Current data state, possibly extended by the pings of loaded schools.
   */
  private DataState state;
  private final DataStore store;
  private final FileConverter fileConverter;
  /**
   * Supplied by the caller and only ever raised, by createSchool's increment or load's max, so new
   * ids stay above every id seen.
   */
  private final AtomicInteger nextId;
  private final Map<Integer, School> schools = new ConcurrentHashMap();
  /**
   * Ids of removed schools whose work files saveAll deletes; register takes an id back out so that
   * a restored school is not deleted.
   */
  private final Set<Integer> removedIds = ConcurrentHashMap.newKeySet();
  private final SchoolIndex index;
  private final SchoolUndoHistory history = new SchoolUndoHistory(this);
  private final DataKey key;
  private final RegistryInfo info;

  private final SchoolTracker dirtyTracker = new SchoolTracker(this);
  private final ValueHolder<SchoolRegistry> parent = new ValueHolder();
  private final ChangeNotifier changeNotifier = new ChangeNotifier();
  private final EventSource<School> dirtySchools = new EventSource();
  private final EventSource<School> removedSchools = new EventSource();

  public SchoolRegistry(AtomicInteger nextId, DataKey key, SessionContext context, DataStore store, FileConverter fileConverter) {
    this.nextId = nextId;
    this.context = context;
    this.index = context.getIndex(key);
    this.fileConverter = fileConverter;
    this.state = new DataState(new FileList(), context.getSettings());
    this.store = store;
    this.key = key;
    this.info = RegistryInfo.of(key);
    // This listener puts every school fired as dirty, for example by scheduleSave or addWork, into
    // the dirty tracker.
    dirtySchools.addListener(school -> onSchoolAdded(school));
  }

  @Override
  public String toString() {
    return key + ", " + schools.size() + " schools";
  }

  /**
   * @return the key
   */
  public DataKey getKey() {
    return key;
  }

  /**
   * @return the info
   */
  public RegistryInfo getInfo() {
    return info;
  }

  public DataState getConfigState() {
    return context.getState();
  }

  DataState getState() {
    return state;
  }

  SurveyConfig getConfig() {
    return context.getConfig();
  }

  public ChangeNotifier getChangeNotifier() {
    return changeNotifier;
  }

  public EventSource<School> getDirtySchools() {
    return dirtySchools;
  }

  public EventSource<School> getRemovedSchools() {
    return removedSchools;
  }

  public SchoolUndoHistory getHistory() {
    return history;
  }

  public SchoolRegistry getParent() {
    return parent.get();
  }

  /**
   * Set parent if not this.
   *
   * @param parent
   */
  public void setParent(SchoolRegistry parent) {
    // Keys are compared by reference; a null parent throws NullPointerException here before
    // anything is set.
    if (key == parent.key) {
      throw new IllegalArgumentException();
    }
    this.parent.set(parent);
  }

  public School createSchool(SchoolMask pings) {
    // incrementAndGet returns the raised value, so with the counter at 7 the new school gets id 8.
    return register(new School(this, nextId.incrementAndGet(), pings, store));
  }

  School loadSchool(int id, Element element) {
    School school = new School(this, id, new SchoolMask(), store);
    // readXml fills the empty mask from the element before the school is registered.
    school.readXml(element, this);
    return register(school);
  }

  private School register(School school) {
    schools.put(school.getId(), school);
    removedIds.remove(school.getId());
    // A null saved state marks the school as absent before the edit, so commit records it as an
    // addition.
    history.recordRemoval(school);
    onSchoolAdded(school);
    changeNotifier.fireChanged();
    return school;
  }

  public void onSchoolAdded(School school) {
    dirtyTracker.add(school);
  }

  public void addSchools(Collection<School> schools) {
    schools.forEach(this::onSchoolAdded);
  }

  public SchoolTracker getDirtyTracker() {
    return dirtyTracker;
  }

  public void scheduleSave(School school) {
    // A school whose mask has become empty is removed rather than saved.
    if (school.getMask().isEmpty()) {
      removeSchool(school);
    } else {
      dirtySchools.fire(school);
    }
  }

  public void removeSchool(School school) {
    // Update registry immediately; the work file is deleted on the next save.
    index.removeActive(school);
    // The XML is captured while the school still holds its mask, so undo can rebuild the school
    // from it.
    history.recordBefore(school);
    schools.remove(school.getId());
    // Marks the work file for deletion on the next saveAll.
    removedIds.add(school.getId());
    dirtyTracker.remove(school);
    changeNotifier.fireChanged();
  }

  public Collection<School> getSchools() {
    return Collections.unmodifiableCollection(schools.values());
  }

  public Stream<ItemMask> streamEntries(FileItem item) {
    // Yields one entry per school that covers the item; schools without an entry are filtered out.
    return schools.values().stream().map(school -> school.getMask().getEntry(item)).filter(Objects::nonNull);
  }

  public Stream<School> streamSchoolsWith(FileItem item) {
    return schools.values().stream().filter(school -> school.getMask().getEntries().containsKey(item));
  }

  @Nullable
  public School findSchool(FileItem item, PingSample time) {
    // Returns the first match in map order, which a concurrent map leaves unspecified, so when
    // schools overlap any covering one may come back.
    for (School school : schools.values()) {
      ItemMask entry = school.getMask().getEntry(item);
      if (entry != null) {
        Range range = entry.getRange(time.getPing());
        if (range != null && range.contains(time.getSample())) {
          return school;
        }
      }
    }
    return null;
  }

  @Nullable
  public School findSchoolById(int id) {
    return schools.get(id);
  }

  public SchoolIndex getIndex() {
    return index;
  }

  /**
   * Moves all entries of other schools into one school, and removes other schools.
   *
   * @param schools schools to merge.
   */
  public School mergeSchools(Collection<School> schools) {
    // A single school is returned untouched, and no history is recorded.
    if (schools.size() == 1) {
      return schools.iterator().next();
    }
    List<School> list = new ArrayList(schools);
    // The school with the lowest id survives, and an empty collection throws here. Example: ids 5,
    // 3 and 8 give target 3, whose mask copy gains the masks of 5 and 8 while schools 5 and 8 are
    // removed.
    School target = list.stream().min(Comparator.comparingInt(School::getId)).orElseThrow(() -> new IllegalArgumentException("No schools"));
    SchoolMask targetPings = target.getMask().copy();
    history.recordBefore(target);
    Set<FileItem> items = new HashSet();
    for (School school : list) {
      if (school != target) {
        // Collect previous items
        items.addAll(index.getAssignedItems(school));
        targetPings.add(school.getMask());
        // Remove other school
        removeSchool(school);
      }
    }
    target.setMask(targetPings);
    // The collected items are reassigned to the target, so the merge keeps them in the index.
    index.addAssignments(Map.of(target, items));

    dirtySchools.fire(target);
    return target;
  }

  public void addWork(School school, SchoolMask pings) {
    history.recordBefore(school);
    // The mask is copied and replaced rather than changed in place, after recordBefore has
    // captured the old XML.
    SchoolMask targetPings = school.getMask().copy();
    targetPings.add(pings);
    school.setMask(targetPings);
    dirtySchools.fire(school);
  }

  /**
   * Adds to paths each file that a saveAll would change, without writing anything.
   */
  public void collectDirty(Path storageDir, Collection<Path> paths, CancelToken shouldCancel) {
    Path indexFile = storageDir.resolve(SCHOOLS_FILE_NAME);
    if (Files.exists(indexFile)) {
      try {
        // The index file counts as dirty when its content differs from the merged index or when it
        // cannot be read.
        if (!XmlFiles.matchesFile(createIndex(indexFile).toXml(), indexFile)) {
          paths.add(indexFile);
        }
      } catch (IOException e) {
        paths.add(indexFile);
      }
    } else if (!schools.isEmpty()) {
      paths.add(indexFile);
    }
    for (School school : schools.values()) {
      if (shouldCancel.isCancelled()) {
        // Cancelling leaves paths holding only what was found so far.
        return;
      }
      Path file = workFilePath(storageDir, school.getId());
      if (!XmlFiles.matchesFile(school.toXml(), file)) {
        paths.add(file);
      }
    }
    for (Integer removedId : removedIds) {
      Path file = workFilePath(storageDir, removedId);
      if (Files.exists(file)) {
        paths.add(file);
      }
    }
  }

  private SchoolIndexFile createIndex(Path indexFile) throws IOException {
    SchoolIndexFile index = new SchoolIndexFile();
    index.load(indexFile);
    // Ids already in the file are kept, so schools that load skipped for lying outside the time
    // span stay listed; current ids are added and removed ids are taken out.
    index.getIds().addAll(schools.keySet());
    index.getIds().removeAll(removedIds);
    return index;
  }

  @SneakyThrows
  public void saveAll(Path storageDir, CancelToken shouldCancel) {
    for (School school : schools.values()) {
      if (shouldCancel.isCancelled()) {
        return;
      }
      Path file = workFilePath(storageDir, school.getId());
      try {
        // A failed write is logged, and the loop goes on with the next school.
        XmlFiles.write(school.toXml(), file);
      } catch (IOException e) {
        Log.LOGGER.log(Level.WARNING, "Error writing school work file: " + file, e);
      }
    }
    Path indexFile = storageDir.resolve(SCHOOLS_FILE_NAME);
    // The index is written after the work files. An IOException here or from the deletes is
    // rethrown unchecked through SneakyThrows. A cancelled run returns before this point, so
    // removedIds is kept for the next save.
    createIndex(indexFile).save(indexFile);
    for (Integer removedId : removedIds) {
      Files.deleteIfExists(workFilePath(storageDir, removedId));
    }
    removedIds.clear();
  }

  /**
   * Load schools index from <code>dir</code> or list files if it is empty, and check mask before
   * full load. Raise the ID sequence to the highest found ID, and skip schools outside the time span.
   *
   * @param dir
   */
  public void load(Path dir) {
    reset();
    Path indexFile = dir.resolve(SCHOOLS_FILE_NAME);
    // When the store holds no data, nothing is loaded, but listeners are still notified at the
    // end.
    if (!store.getData().isEmpty()) {

      // Choose to load schools that intersect with the time span.
      SchoolIndexFile index = new SchoolIndexFile();
      try {
        index.load(indexFile);
      } catch (IOException e) {
        Log.LOGGER.log(Level.WARNING, "Error loading index file " + indexFile, e);
      }
      if (index.getIds().isEmpty()) {
        try {
          // Get from work file names. [school-#.work]
          FileUtil.listDirectory(dir).stream().flatMapToInt(file -> parseSchoolId(file).stream()).forEach(index.getIds()::add);
        } catch (IOException e) {
          Log.LOGGER.log(Level.WARNING, "Error listing files in " + dir, e);
        }
      }
      if (!index.getIds().isEmpty()) {
        // last() is taken as the highest id, so later createSchool calls hand out ids above it.
        nextId.set(Math.max(nextId.get(), index.getIds().last()));
      }
      final List<Integer> schoolsToLoad = new ArrayList();
      findChangedSchools(dir, index, schoolsToLoad);
      // Files are read in parallel; a missing or unreadable file maps to null and is dropped.
      schoolsToLoad.parallelStream().map(id -> {
        School school = new School(this, id, new SchoolMask(), store);
        Path file = workFilePath(dir, id);
        try {
          Document document = XmlFiles.read(file);
          if (document != null) {
            school.readXml(document.getRootElement(), this);
          } else {
            Log.LOGGER.log(Level.WARNING, "Work file for school " + id + " does not exist: " + file);
            return null;
          }
        } catch (IOException e) {
          Log.LOGGER.log(Level.WARNING, "Error loading work file for school " + id + ": " + file, e);
          return null;
        }
        return school;
      }).filter(Objects::nonNull).toList()// Force evaluation
  .forEach(
          school -> {
            // The puts run in the sequential forEach, only after toList has collected every
            // parallel result.
            schools.put(school.getId(), school);
            // Schools whose status is processed are loaded but not tracked as dirty.
            if (!school.getStatus().isProcessed()) {
              onSchoolAdded(school);
            }
          });
    }
    changeNotifier.fireChanged();
  }

  public void reset() {
    history.clearHistory();
    index.reset();
    removedIds.clear();
    schools.clear();
    // The state falls back to the configured one, dropping any pings that an earlier load added.
    state = getConfigState();
  }

  private void findChangedSchools(Path dir, SchoolIndexFile index, final List<Integer> schoolsToLoad) {
    // Ping names are compared as strings, so their text order must match the file order; getFirst
    // throws on an empty list.
    List<FileItem> pings = getConfigState().getFiles().getItems();
    String startDate = pings.getFirst().getName();
    String endDate = pings.getLast().getName();
    String changedStartDate = startDate;
    String changedEndDate = endDate;
    for (Integer id : index.getIds()) {
      Path file = workFilePath(dir, id);
      Document document;
      try {
        document = XmlFiles.read(file);
        if (document != null) {
          // ok
        } else {
          Log.LOGGER.log(Level.WARNING, "Work file for school " + id + " does not exist: " + file);
          continue;
        }
      } catch (IOException e) {
        Log.LOGGER.log(Level.WARNING, "Error loading work file for school " + id + ": " + file, e);
        continue;
      }
      // Check if school intersects interval
      Element mask = document.getRootElement().element("mask");
      // An id whose file lacks mask elements is marked removed, so its work file is deleted on the
      // next saveAll.
      if (mask == null || mask.elements().isEmpty()) {
        Log.LOGGER.warning("Empty school in file: " + file);
        removedIds.add(id); // Delete this invalid mask on next save
        continue;
      }
      List<Element> pingElements = mask.elements("ping");
      String schoolStartDate = FileList.getPingName(pingElements.getFirst());
      String schoolEndDate = FileList.getPingName(pingElements.getLast());
      // Overlap test example: with configured names B to D, a school spanning A to C is loaded and
      // widens the changed range to A to D, while a school spanning E to F is skipped.
      if (schoolEndDate.compareTo(startDate) >= 0 && schoolStartDate.compareTo(endDate) <= 0) {
        schoolsToLoad.add(id);
        changedStartDate = Min.of(changedStartDate, schoolStartDate);
        changedEndDate = Max.of(changedEndDate, schoolEndDate);
      }
    }
    // The state needs extra pings only when some loaded school reaches outside the configured
    // names.
    if (changedStartDate.compareTo(startDate) >= 0
        && changedEndDate.compareTo(endDate) <= 0) {
      // No new pings
      state = getConfigState();
    } else {
      // Add new ping entries that surround the changed schools
      List<DataFile> pingsBefore = new ArrayList();
      List<DataFile> pingsAfter = new ArrayList();
      // Extra pings are looked for in the folder of the first configured ping file.
      Path pingsDir = pings.getFirst().getPath().getParent();
      CancelToken cancel = new CancelToken();
      List<Path> pingFiles;
      try {
        pingFiles = FileUtil.listFiles(pingsDir, cancel);
      } catch (IOException ex) {
        Log.LOGGER.log(Level.WARNING, "Error listing files in " + pingsDir, ex);
        pingFiles = List.of();
      }
      List<DataFile> existingPingFiles = fileConverter.convert(pingFiles, cancel);
      for (DataFile pingFile : existingPingFiles) {
        String date = pingFile.getPath().getFileName().toString();
        // Example: with configured names B to D and changed range A to E, a file named A goes
        // before and one named E goes after, while B, C and D are already configured.
        if (date.compareTo(changedStartDate) >= 0
            && date.compareTo(startDate) < 0) {
          pingsBefore.add(pingFile);
        }
        if (date.compareTo(changedEndDate) <= 0
            && date.compareTo(endDate) > 0) {
          pingsAfter.add(pingFile);
        }
      }
      FileList stateBefore = buildPingState(pingsBefore);
      // Before-pings get a negative start index equal to their count, so three of them start at
      // -3; after-pings start at the configured ping count.
      stateBefore.setStartIndex(-stateBefore.getItems().size());
      FileList stateAfter = buildPingState(pingsAfter);
      stateAfter.setStartIndex(pings.size());

      List<FileItem> allPings = new ArrayList();
      allPings.addAll(stateBefore.getItems());
      allPings.addAll(pings);
      allPings.addAll(stateAfter.getItems());
      FileList merged = new FileList(allPings);
      // New current state
      state = new DataState(merged, getConfigState().getSettings());
    }
  }

  private static Path workFilePath(Path dir, int id) {
    return dir.resolve("school-" + id + ".work");
  }

  private static OptionalInt parseSchoolId(Path file) {
    String name = file.getFileName().toString();
    if (name.startsWith("school-") && name.endsWith(".work")) {
      // The 7 and 5 are the lengths of "school-" and ".work".
      String string = name.substring(7, name.length() - 5);
      try {
        return OptionalInt.of(Integer.parseInt(string));
      } catch (NumberFormatException e) {
        return OptionalInt.empty();
      }
    }
    return OptionalInt.empty();
  }

  private static FileList buildPingState(List<DataFile> pingFiles) {
    DataStore stateStore = new DataStore(new StoreOptions());
    FileSource pingFileSource = new FileSource(pingFiles);
    stateStore.setSource(pingFileSource);
    // Waiting on the load task makes sure the temporary store holds its data before the file list
    // is built from it.
    pingFileSource.getLoadTask().join();
    return FileListFactory.create(stateStore.getData());
  }

}
