/*
 * Creates and holds one project's Promus components: configuration groups, preprocessing,
 * calibration, the session controller and the helpers built on it, the school manager, and the
 * export, work-file, rendering and key-binding objects that depend on them. Construction order
 * matters, because each component receives components made earlier. After construction, start
 * links region selections in the application to school selection and then binds the exclusion
 * ranges, flushes the exporter and binds the key bindings. reload only stops the school manager.
 * The getters give the rest of the program these shared instances.
 */
package no.torteno.promus.lsss.project;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import no.torteno.lsss.LsssApplication;
import no.torteno.lsss.core.model.survey.processing.Preprocessing;
import no.torteno.lsss.selection.RegionSelectionEvent;
import no.torteno.promus.config.defaults.PromusDefaults;
import no.torteno.promus.lsss.PromusModule;
import no.torteno.promus.lsss.config.PromusDataSetConfig;
import no.torteno.promus.lsss.config.PromusGridConfig;
import no.torteno.promus.lsss.config.PromusMiscConfig;
import no.torteno.promus.lsss.database.PromusDatabase;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.school.SchoolManager;
import no.torteno.promus.lsss.project.render.RenderContext;
import no.torteno.promus.lsss.project.render.ScatterRenderer;
import no.torteno.promus.lsss.session.ExclusionRanges;
import no.torteno.promus.lsss.session.IndexWindow;
import no.torteno.promus.lsss.session.SampleSelector;
import no.torteno.promus.lsss.session.SelectionHolder;
import no.torteno.promus.lsss.session.SessionController;
import no.torteno.promus.lsss.scatter.ScatterStorer;
import no.torteno.promus.processing.chain.ProcessingChain;
import no.torteno.tools.data.Database;
import no.torteno.tools.settings.SettingId;

public class ProjectContext {
   private final LsssApplication application;
   private final PromusDataSetConfig store;
   private final PromusGridConfig registry;
   private final PromusMiscConfig model;
   private final Preprocessing preprocessing;
   /**
    * The database and the id sequence are created with the fields and need nothing from the
    * module.
    */
   private final Database database = new PromusDatabase();
   private final SchoolIdSequence schoolIds = new SchoolIdSequence();
   private final CalibrationCache calibration;
   private final SessionController schoolLookup;
   private final SelectionHolder sorter;
   private final SampleSelector gradeLookup;
   private final IndexWindow filterLookup;
   private final ExclusionRanges matcher;

   private final SchoolManager schools;
   private final ScatterStorer exporter;
   private final WorkFileManager workFiles;
   private final RenderContext reportWriter;
   private final ScatterRenderer reportBuilder;
   private final KeyBindings keyBindings;

   public ProjectContext(PromusModule promus) {
      this.application = promus.getApplication();
      this.store = new PromusDataSetConfig(promus);
      this.registry = new PromusGridConfig(promus);
      this.model = new PromusMiscConfig(promus);
      // Preprocessing is stored under its own setting id, reads the data-set config and falls back
      // to the Promus defaults.
      this.preprocessing = new Preprocessing(promus, new SettingId("PreprocessingPromus", "Promus"), this.store, PromusDefaults.PREPROCESSING, ProcessingChain.create());
      // Must exist before SchoolManager, which takes it as a constructor argument.
      this.calibration = new CalibrationCache(this.model);
      this.schoolLookup = new SessionController(this.application, this.store);
      this.sorter = new SelectionHolder();
      // The derived helpers form a chain: the sample selector reads the session controller, the
      // index window reads the sample selector, and the exclusion ranges read the session
      // controller.
      this.gradeLookup = new SampleSelector(this.schoolLookup);
      this.filterLookup = new IndexWindow(this.gradeLookup);
      this.matcher = new ExclusionRanges(this.schoolLookup);

      // SchoolManager needs calibration, session controller and exclusion ranges, so it comes
      // after them. The exporter, work-file manager and renderer below all take it in turn.
      this.schools = new SchoolManager(this.application, this.calibration, this.schoolLookup, this.matcher);
      this.exporter = new ScatterStorer(this.application, this.schoolLookup, this.schools);
      this.workFiles = new WorkFileManager(this.application, this.schoolLookup, this.schools, this.matcher);
      this.reportWriter = new RenderContext();
      this.reportBuilder = new ScatterRenderer(this.application, this.gradeLookup, this.schools, this.matcher, this.reportWriter);
      // Created last because its constructor calls getSchools on this context, which must already
      // be assigned.
      this.keyBindings = new KeyBindings(this);
   }

   public void start() {
      this.getApplication()
         .getInteraction()
         .getRegionSelection()
         .addListener(value -> {
            RegionSelectionEvent event = (RegionSelectionEvent)value;
            no.torteno.korona.data.util.geometry.Region region = event.getRegion();
            no.torteno.korona.data.files.DataFileSet files = this.getApplication().getDataManager().getCurrentFiles();
            // Schools whose bounds lie inside the selected region
            List matching = this.getSchools()
               .getSchools()
               .stream()
               .filter(school -> {
                  // A school whose depth range is null never matches, whatever the region.
                  no.torteno.korona.data.util.geometry.Bounds bounds = this.getSchools().getDepthRange((School)school);
                  return bounds != null && region.contains(bounds, files);
               })
               .collect(Collectors.toList());
            // ADD extends the current selection, REPLACE makes the matches the whole selection,
            // and TOGGLE hands the matches to toggleSelection. Any mode not listed leaves the
            // selection unchanged.
            switch (event.getMode()) {
               case ADD:
                  this.getSchools().addToSelection((Collection<School>)matching);
                  break;
               case REPLACE:
                  this.getSchools().setSelectedSchools((Collection<School>)matching);
                  break;
               case TOGGLE:
                  this.getSchools().toggleSelection(matching);
            }
         });
      this.getMatcher().bind(this.getApplication());
      this.getExporter().flushStore();
      this.getKeyBindings().bind();
   }

   public void reload() {
      // No component is rebuilt here; the school manager is only stopped.
      this.getSchools().stop();
   }

   public LsssApplication getApplication() {
      return this.application;
   }

   public PromusDataSetConfig getStore() {
      return this.store;
   }

   public PromusGridConfig getRegistry() {
      return this.registry;
   }

   public PromusMiscConfig getModel() {
      return this.model;
   }

   public Preprocessing getPreprocessing() {
      return this.preprocessing;
   }

   public Database getDatabase() {
      return this.database;
   }

   public SchoolIdSequence getSchoolIds() {
      return this.schoolIds;
   }

   public CalibrationCache getCalibration() {
      return this.calibration;
   }

   public SessionController getSchoolLookup() {
      return this.schoolLookup;
   }

   public SelectionHolder getSorter() {
      return this.sorter;
   }

   public SampleSelector getGradeLookup() {
      return this.gradeLookup;
   }

   public IndexWindow getFilterLookup() {
      return this.filterLookup;
   }

   public ExclusionRanges getMatcher() {
      return this.matcher;
   }

   public SchoolManager getSchools() {
      return this.schools;
   }

   public ScatterStorer getExporter() {
      return this.exporter;
   }

   public WorkFileManager getWorkFiles() {
      return this.workFiles;
   }

   public RenderContext getReportWriter() {
      return this.reportWriter;
   }

   public ScatterRenderer getReportBuilder() {
      return this.reportBuilder;
   }

   public KeyBindings getKeyBindings() {
      return this.keyBindings;
   }
}
