/*
 * Writes and reads one XML work file per data file in the session calendar, holding exclusion
 * ranges and schools, under a "promus" subdirectory of the project's work directory. saveAll
 * writes these files, and save clears the exclusion ranges and school manager and rebuilds them
 * from the files on disk. findChangedFiles compares what would be written now with what is stored.
 * Documents read from disk pass through a version upgrader. When the project has no work
 * directory, nothing is written, save leaves both models empty and findChangedFiles returns an
 * empty list.
 */
package no.torteno.promus.lsss.project;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.stream.Collectors;

import no.torteno.korona.data.files.DataFile;
import no.torteno.korona.data.files.DataFileSet;
import no.torteno.lsss.LsssApplication;
import no.torteno.lsss.core.model.survey.files.DirectoryKind;
import no.torteno.lsss.core.model.survey.files.Variant;
import no.torteno.lsss.plugins.WorkFileStore;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.school.SchoolManager;
import no.torteno.promus.lsss.session.ExclusionRanges;
import no.torteno.promus.lsss.session.SessionController;
import no.torteno.tools.ProgressTracker;
import no.torteno.tools.events.ChangeListener;
import no.torteno.tools.logging.Logs;
import no.torteno.tools.progress.ProgressListener;
import no.torteno.tools.upgrade.VersionUpgrader;
import no.torteno.tools.xml.UpgradeResources;
import no.torteno.tools.xml.XmlFiles;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

public class WorkFileManager extends WorkFileStore {
   private static final String VERSION = "1";
   /**
    * Upgrades older documents to VERSION using the upgrade resources on the classpath, reading the
    * version through XmlFiles.getVersion.
    */
   private static final VersionUpgrader<Element> workFileSerializer = new VersionUpgrader(
      "1", XmlFiles::getVersion, new UpgradeResources("no/torteno/promus/lsss/resources/workFileUpgrade")
   );
   private static final String ROOT_ELEMENT_NAME = "promusWorkFile";
   private static final String WORK_FILE_SUFFIX = ".promus.work";
   private static final String SUBDIR_NAME = "promus";
   private final LsssApplication application;
   private final SessionController model;
   private final SchoolManager schools;
   private final ExclusionRanges matcher;

   WorkFileManager(LsssApplication application, SessionController model, SchoolManager schools, ExclusionRanges matcher) {
      this.application = application;
      this.model = model;
      this.schools = schools;
      this.matcher = matcher;
   }

   public void saveAll(ProgressTracker progress, ProgressListener listener) {
      Path directory = this.getWorkDirectory();
      if (directory != null) {
         List<DataFile> files = this.model.getCalendar().getFiles();
         // One progress step per data file.
         ChangeListener step = progress.steps(files.size());
         files.forEach(file -> {
            // Returning from the lambda skips only this file, so after cancellation each remaining
            // file is passed over without being written.
            if (listener.isCancelled()) {
               return;
            } else {
               step.listen();
               Element workFile = this.createWorkFile(file);
               XmlFiles.write(workFile, resolveFile(directory, file, ".promus.work"));
            }
         });
      }
   }

   private Element createWorkFile(DataFile file) {
      // findChangedFiles builds this same element for comparison, so a change here affects both
      // writing and change detection.
      Element root = DocumentHelper.createElement("promusWorkFile").addAttribute("version", "1");
      root.add(this.matcher.toXml(file));
      root.add(this.schools.toXml(file));
      return root;
   }

   public void save(ProgressTracker progress) {
      // Batching stays on for the whole rebuild and is always switched off in finally, even if
      // reading throws.
      this.matcher.setBatching(true);

      try {
         this.reloadAll(progress);
      } finally {
         this.matcher.setBatching(false);
      }
   }

   private void reloadAll(ProgressTracker progress) {
      // Snapshot taken before clearing, so equal schools read from disk can be swapped for the
      // instances that existed before.
      List<School> previous = new ArrayList<>(this.schools.getSchools());
      // Both models are cleared even when there is no work directory, and then stay empty.
      this.matcher.clear();
      this.schools.clear();
      Path directory = this.getWorkDirectory();
      if (directory != null) {
         List<DataFile> files = this.model.getCalendar().getFiles();
         ChangeListener step = progress.steps(files.size());
         List<School> loaded = new ArrayList<>();

         for (DataFile file : files) {
            step.listen();
            Element workFile = loadWorkFile(directory, file);
            if (workFile != null) {
               this.matcher.readXml(workFile);
               Iterable<School> fileSchools = SchoolManager.readSchools(workFile, this.application, this.schools.getReferenceHolder());

               for (School school : fileSchools) {
                  // Reuse the already loaded instance of an equal school
                  School existing = null;

                  // Linear scan in which the first equal instance wins. The cost grows with the
                  // number of previous schools times the number of loaded schools.
                  for (School candidate : previous) {
                     if (candidate.equals(school)) {
                        existing = candidate;
                        break;
                     }
                  }

                  if (existing != null) {
                     loaded.add(existing);
                  } else {
                     loaded.add(school);
                  }
               }
            }
         }

         // File sets are assigned before the schools are added and before the update queue fires.
         applySettings(loaded);
         this.schools.addSchools(loaded);
         this.schools.getUpdateQueue().fire();
      }
   }

   private void applySettings(List<School> schoolList) {
      DataFileSet primary = this.model.getContext().getFiles(Variant.PRIMARY);
      DataFileSet secondary = this.model.getContext().getFiles(Variant.SECONDARY);
      // When there are no secondary files, schools that ask for secondary files get the primary
      // set.
      if (secondary.isEmpty()) {
         secondary = primary;
      }

      for (School school : schoolList) {
         DataFileSet selected = school.getGrowParams().useSecondaryFiles.getValue() ? secondary : primary;
         school.getCurrentVolumes().setFiles(selected);
         List<School> children = school.getChildren();
         if (!children.isEmpty()) {
            // Children get the same choice of file set, recursively, based on their own grow
            // parameters.
            applySettings(children);
         }
      }
   }

   @Nullable
   private static Element loadWorkFile(Path directory, DataFile file) {
      Path path = workFilePath(directory, file);
      // A missing file and a read failure both return null, so callers treat each as having no
      // stored data.
      if (Files.exists(path)) {
         Element root;
         try {
            Document document = XmlFiles.read(path);
            root = document.getRootElement();
         } catch (IOException e) {
            Logs.LOGGER.log(Level.WARNING, "Error loading interpretation from file " + path, e);
            return null;
         }

         // Every loaded root is upgraded before it is returned, so callers only see
         // current-version elements.
         return upgradeElement(root);
      } else {
         return null;
      }
   }

   public List<Path> findChangedFiles(ProgressTracker progress, ProgressListener listener) {
      Path directory = this.getWorkDirectory();
      if (directory == null) {
         return Collections.emptyList();
      } else {
         List<DataFile> files = this.model.getCalendar().getFiles();
         ChangeListener step = progress.steps(files.size());
         return files.stream().map(file -> {
            if (listener.isCancelled()) {
               return null;
            } else {
               step.listen();
               Element current = this.createWorkFile(file);
               Element stored = loadWorkFile(directory, file);
               // With no schools in memory and no file on disk, the file is not reported.
               if (this.schools.getSchools().isEmpty() && stored == null) {
                  return null;
               } else if (stored != null && XmlFiles.isEqual(current, stored)) {
                  return null;
               } else {
                  return workFilePath(directory, file);
               }
            }
         }).filter(Objects::nonNull).collect(Collectors.toList());
      }
   }

   @Nullable
   public Path getWorkDirectory() {
      Path path = this.application
         .getProject()
         .getConfiguration()
         .getDirectory(DirectoryKind.WORK)
         .getPath();
      // Null when the work directory has no path, which makes every public operation here skip its
      // work.
      return path == null ? null : path.resolve("promus");
   }

   private static Path workFilePath(Path directory, DataFile file) {
      return resolveFile(directory, file, ".promus.work");
   }

   static Element upgradeElement(Element element) {
      // The label names the document kind for the upgrader.
      return (Element)workFileSerializer.upgrade("PROMUS work file", element);
   }
}
