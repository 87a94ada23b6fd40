/*
 * Saves and restores the plugin's per-file school data as XML work files in a "promus"
 * subdirectory of the project work directory, with one extra shared file holding the school id
 * counter. Loading clears the current schools and labels, reads the shared file, and then reads
 * each calendar file's work file in parallel, upgrading it and passing it to the labels, the depth
 * limits and the growth session. The loaded schools then get their data source set, duplicate
 * numbers resolved, and are added in one batch. listWorkFiles and saveWorkFiles both build
 * elements through buildWorkFileElement, so the files listed as changed are the ones a save would
 * write or delete.
 */
package no.torteno.promus.lsss.engine;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.model.DataSource;
import no.torteno.lsss.core.data.sources.files.DirectoryType;
import no.torteno.lsss.app.data.processing.settings.SourceRole;
import no.torteno.lsss.plugins.WorkFileHandler;
import no.torteno.promus.lsss.engine.core.DepthEngine;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.grow.School;
import no.torteno.tools.progress.ProgressMonitor;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.files.DirectoryScan;
import no.torteno.tools.upgrade.VersionUpgrade;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.logging.Log;
import no.torteno.tools.xml.UpgradeResources;
import no.torteno.tools.xml.XmlFiles;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

public final class WorkFileManager extends WorkFileHandler {

  /**
   * The same value is written as the version attribute of new work files and is the target version
   * for upgrades.
   */
  private static final String formatVersion = "1";

  /**
   * Older work file elements are brought up to formatVersion using the version XmlFiles reads from
   * them and the upgrade resources under this path.
   */
  static final VersionUpgrade<Element> workFileFormat = new VersionUpgrade<>("PROMUS work file", formatVersion, XmlFiles::getVersion, new UpgradeResources("no/torteno/promus/lsss/resources/workFileUpgrade"));

  public static final String subdirectoryName = "promus";

  private static final String WORK_FILE_EXTENSION = ".promus.work";

  private static final String WORK_DATA_FILE_NAME = "promusWorkData.xml";

  private static final String LABELS_FILE_NAME = "promusDataFileLabels.xml";

  private static final String WORK_FILE_ELEMENT = "promusWorkFile";

  private final no.torteno.lsss.LsssContext lsss;

  private final DepthEngine depthEngine;

  private final GrowthSession schoolsManager;

  private final DataFileLabels loadingFlag;

  /**
   * Each load replaces this instance, so a reference obtained from getWorkData before a load keeps
   * the old counter.
   */
  private WorkState workData = new WorkState();

  WorkFileManager(no.torteno.lsss.LsssContext lsss, DepthEngine depthEngine, GrowthSession schoolsManager, DataFileLabels loadingFlag) {
    this.lsss = lsss;
    this.depthEngine = depthEngine;
    this.schoolsManager = schoolsManager;
    this.loadingFlag = loadingFlag;
  }

  public WorkState getWorkData() {
    return workData;
  }

  @Override
  public void loadWorkFiles(ProgressMonitor monitor) {
    // The finally block clears the loading state even when reading throws.
    loadingFlag.setLoading(true);
    try {
      readWorkFiles(monitor);
    } finally {
      loadingFlag.setLoading(false);
    }
  }

  private void readWorkFiles(ProgressMonitor monitor) {
    // Save a map of already-existing schools to ensure there is only one copy per school.
    Map<School, School> schoolMap = schoolsManager.getSchools().stream()
            .collect(Collectors.toMap(Function.identity(), Function.identity(), (from, to) -> {
              // When equal schools occur in the current list, the first instance is kept and the
              // others are logged.
              Log.LOGGER.warning("Duplicate PROMUS school: " + to);
              return from;
            }));

    // Start from fresh work data before loading.
    workData = new WorkState();
    loadingFlag.clear();
    // The map is captured before the schools are removed, so a loaded school equal to an existing
    // one is swapped for that existing instance in the map step below.
    schoolsManager.removeAllSchools();

    Path dir = getWorkDirectory();
    // Without a work directory the load stops here, after the clear, so the session is left with
    // no schools.
    if (dir == null) {
      return;
    }
    DirectoryScan workCheck = DirectoryScan.of(dir, new CancelToken());
    Path dataFile = dir.resolve(WORK_DATA_FILE_NAME);
    // If the shared data file is missing or fails to read, the fresh WorkState keeps its counter
    // at 0 until ensureCounterAtLeast raises it.
    if (workCheck.contains(dataFile)) {
      try {
        Element parent = XmlFiles.read(dataFile).getRootElement();
        workData.loadParameters(parent);
      } catch (IOException ex) {
        Log.LOGGER.log(Level.WARNING, "Error loading file " + dataFile, ex);
      }
    }

    List<DataFile> entries = depthEngine.getCalendar().getFiles();
    // The counter is sized to the calendar file count and advances once for each file, whether or
    // not that file has a work file.
    Listener stepper = monitor.counter(entries.size());
    // Files are read in parallel, so stepper.changed may be called from several threads. A file
    // that fails to read is logged and adds no schools; the other files still load.
    List<School> schools = entries.parallelStream().flatMap(entry -> {
              stepper.changed();

              Path dataPath = workFilePath(dir, entry);
              if (workCheck.contains(dataPath)) {
                try {
                  Element parent = XmlFiles.read(dataPath).getRootElement();
                  // The element is upgraded before any reader sees it, so the readers below only
                  // handle the current format.
                  parent = upgradeElement(parent);

                  // Labels, depth limits and schools are all read from the same upgraded root
                  // element.
                  loadingFlag.load(parent);
                  depthEngine.getDepthLimits().fromElement(parent);
                  List<School> entrySchools = GrowthSession.readSchools(parent, lsss, schoolsManager.getSchoolAspects());
                  return entrySchools.stream();
                } catch (Exception ex) {
                  Log.LOGGER.log(Level.WARNING, "Error reading PROMUS work file " + dataPath.getFileName(), ex);
                }
              }
              return Stream.empty();
            })
            .map(school -> schoolMap.getOrDefault(school, school))
            .toList();

    // Sources are set before duplicates are resolved and the schools added, so listeners fired
    // afterwards see complete schools.
    applyColumnClasses(schools);
    resolveDuplicates(schools);
    schoolsManager.addSchools(schools);
    schoolsManager.getChangeListeners().fire();
  }

  /**
   * Schools grown on processed files get the secondary source, falling back to primary when no
   * secondary source exists; children are handled recursively with the same rule.
   */
  private void applyColumnClasses(List<School> list) {
    DataSource primary = depthEngine.getFileIndex().getSource(SourceRole.PRIMARY);
    DataSource secondary = depthEngine.getFileIndex().getSource(SourceRole.SECONDARY);
    if (secondary.isEmpty()) {
      secondary = primary;
    }

    for (School school : list) {
      DataSource column = school.getGrowParameters().growOnProcessedFiles.getValue() ? secondary : primary;
      // Set the column even if it is the default column.
      school.getDataSet().setSource(column);

      List<School> children = school.getChildren();
      if (!children.isEmpty()) {
        applyColumnClasses(children);
      }
    }
  }

  /**
   * Object number -1 is excluded from the duplicate checks, and the first school holding a number
   * keeps it. For example, object numbers 4, 7 and 4 give a maximum of 7, the object counter is
   * raised to at least 7, and the third school is set back to -1.
   */
  private void resolveDuplicates(List<School> schools) {
    Set<Integer> objectNumberSet = HashSet.newHashSet(schools.size());
    List<School> objectNumberDuplicates = new ArrayList<>();
    int maxObjectNumber = -1;
    Set<Long> idNumberSet = HashSet.newHashSet(schools.size());
    List<School> idNumberDuplicates = new ArrayList<>();
    long maxIdNumber = -1;
    for (School school : schools) {
      int objectNumber = school.getObjectNumber();
      if (objectNumber != -1) {
        if (!objectNumberSet.add(objectNumber)) {
          objectNumberDuplicates.add(school);
        }
        maxObjectNumber = Math.max(maxObjectNumber, objectNumber);
      }

      long idNumber = school.getSchoolIdNumber();
      // Every id takes part in the check, with no reserved value skipped, and later repeats of an
      // id are refreshed below.
      if (!idNumberSet.add(idNumber)) {
        idNumberDuplicates.add(school);
      }
      maxIdNumber = Math.max(maxIdNumber, idNumber);
    }

    // maxObjectNumber is still -1 when no school has an object number.
    lsss.getObjects().getObjectNumbers().ensureAtLeast(maxObjectNumber);
    for (School school : objectNumberDuplicates) {
      school.setObjectNumber(-1);
    }
    if (!objectNumberDuplicates.isEmpty()) {
      Log.LOGGER.warning("PROMUS work files contains "
              + objectNumberDuplicates.size()
              + " schools with duplicate object number.");
    }

    // The counter is raised before the refreshes, so ids drawn from it afterwards exceed the
    // highest loaded id. With ids 3, 5 and 5, the counter becomes at least 5 and the next id
    // is at least 6.
    workData.ensureCounterAtLeast(maxIdNumber);
    for (School school : idNumberDuplicates) {
      school.refreshSchoolIdNumber();
    }
    if (!idNumberDuplicates.isEmpty()) {
      Log.LOGGER.warning("PROMUS work files contains "
              + idNumberDuplicates.size()
              + " schools with duplicate id number.");
    }
  }

  /**
   * Returns the files a save would touch: the shared data file when its content differs, a work
   * file with no element that exists (a save would delete it), and a work file with an element
   * that is missing or differs. An empty calendar or a missing directory gives an empty list.
   */
  @Override
  public List<Path> listWorkFiles(ProgressMonitor monitor, CancelToken cancelToken) {
    if (depthEngine.getCalendar().isEmpty()) {
      return List.of();
    }
    Path dir = getWorkDirectory();
    if (dir == null) {
      return List.of();
    }
    DirectoryScan workCheck = DirectoryScan.of(dir, new CancelToken());
    // The list is synchronized because the parallel forEach adds to it from several threads.
    List<Path> changedFiles = Collections.synchronizedList(new ArrayList<>());

    Path dataPath = dir.resolve(WORK_DATA_FILE_NAME);
    if (!XmlFiles.sameContent(workData.toElement(), dataPath)) {
      changedFiles.add(dataPath);
    }

    List<DataFile> entries = depthEngine.getCalendar().getFiles();
    Listener stepper = monitor.counter(entries.size());
    entries.parallelStream().forEach(entry -> {
              // After cancellation the remaining files are skipped, so the returned list may be
              // partial.
              if (cancelToken.isCancelled()) {
                return;
              }
              stepper.changed();

              Element element = buildWorkFileElement(entry);
              Path workPath = workFilePath(dir, entry);
              boolean exists = workCheck.contains(workPath);
              if (element == null) {
                if (exists) {
                  changedFiles.add(workPath);
                }
              } else if (!exists || !XmlFiles.sameContent(element, workPath)) {
                changedFiles.add(workPath);
              }
            }
    );
    return changedFiles;
  }

  /**
   * Each file with an element is written, and any file without one is deleted so no old work file
   * is left behind. Write and delete errors are logged, and the remaining files are still
   * processed.
   */
  @Override
  public void saveWorkFiles(ProgressMonitor monitor, CancelToken cancelToken) {
    // Skip saving files if no files are loaded.
    if (depthEngine.getCalendar().isEmpty()) {
      return;
    }
    Path dir = getWorkDirectory();
    if (dir == null) {
      return;
    }
    Path dataFile = dir.resolve(WORK_DATA_FILE_NAME);
    try {
      XmlFiles.write(dataFile, workData.toElement());
    } catch (IOException ex) {
      Log.LOGGER.log(Level.WARNING, "Error writing work data file " + dataFile, ex);
    }

    List<DataFile> entries = depthEngine.getCalendar().getFiles();
    Listener stepper = monitor.counter(entries.size());
    entries.parallelStream().forEach(entry -> {
              if (cancelToken.isCancelled()) {
                return;
              }
              stepper.changed();

              Path workPath = workFilePath(dir, entry);
              Element elementOrNull = buildWorkFileElement(entry);
              if (elementOrNull != null) {
                try {
                  XmlFiles.write(workPath, elementOrNull);
                } catch (IOException ex) {
                  Log.LOGGER.log(Level.WARNING, "Error writing work file " + workPath, ex);
                }
              } else {
                try {
                  Files.deleteIfExists(workPath);
                } catch (IOException ex) {
                  Log.LOGGER.log(Level.WARNING, "Error deleting work file " + workPath, ex);
                }
              }
            }
    );
  }

  /**
   * Labels and schools are added only when they have children, the depth limits for this file's
   * calendar range are always added, and null is returned when the root ends up with no child
   * elements.
   */
  @Nullable
  private Element buildWorkFileElement(DataFile currentFile) {
    Element element = DocumentHelper.createElement(WORK_FILE_ELEMENT).addAttribute("version", formatVersion);

    Element loadingElement = loadingFlag.toElement(currentFile);
    if (!loadingElement.elements().isEmpty()) {
      element.add(loadingElement);
    }

    element.add(depthEngine.getDepthLimits().toElement(depthEngine.getCalendar().getRange(currentFile)));
    Element schoolsElement = schoolsManager.toElement(currentFile);
    if (!schoolsElement.elements().isEmpty()) {
      element.add(schoolsElement);
    }

    if (element.elements().isEmpty()) {
      return null;
    } else {
      return element;
    }
  }

  @Nullable
  public Path getWorkDirectory() {
    // The project's WORK directory gives the base, and a null path yields null, which every caller
    // treats as "nothing to do".
    Path cacheDir = lsss.getProject().getDirectories().get(DirectoryType.WORK).getPath();
    return cacheDir == null ? null : cacheDir.resolve(subdirectoryName);
  }

  private static Path workFilePath(Path workDir, DataFile dataFile) {
    // resolveWorkFile comes from WorkFileHandler and combines the directory, the data file and the
    // extension into one path for each data file.
    return resolveWorkFile(workDir, dataFile, WORK_FILE_EXTENSION);
  }

  private static Element upgradeElement(Element oldData) {
    return workFileFormat.upgrade(oldData);
  }

  /**
   * The labels file name is reported through this method and is not used elsewhere in this class.
   */
  public String getLabelsFileName() {
    return LABELS_FILE_NAME;
  }
}
