/*
 * Plugin object that the host builds through PrombeFeatureService and then queries for what the
 * plugin adds: displays and overlays, engine modules, directory types, a report provider, a
 * work-file service, preprocessing entries, data settings and a database schema. One PrombeEngine
 * per instance is the shared state behind most of these answers: work files, preprocessing
 * settings and preprocessor, settings store, tables and start-up all come from it. Every display
 * and overlay factory receives this instance, so those components reach the engine through
 * getEngine. The three static directory descriptors are shared with PrombeDataSettings, whose
 * directory choosers are built from the same objects.
 */
package no.torteno.prombe.lsss;

import java.util.List;

import no.torteno.lsss.config.tree.data.ConfigurationEntry;
import no.torteno.lsss.config.tree.data.PreprocessingTree;
import no.torteno.lsss.app.core.data.DirectoryDescriptor;
import no.torteno.lsss.core.engine.EngineModule;
import no.torteno.lsss.database.ReportProvider;
import no.torteno.lsss.database.reports.ReportContext;
import no.torteno.lsss.gui.ModuleCategory;
import no.torteno.lsss.gui.ModuleKind;
import no.torteno.lsss.echogram.OverlayRegistry;
import no.torteno.lsss.echogram.Placement;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.lsss.phantom.echogram.gui.overlays.PhantomChannelInfoOverlay;
import no.torteno.lsss.phantom.echogram.gui.overlays.PhantomDepthMarkerOverlay;
import no.torteno.lsss.phantom.echogram.gui.overlays.PhantomEchogramImageOverlay;
import no.torteno.lsss.phantom.echogram.gui.overlays.PhantomFileMarkerOverlay;
import no.torteno.lsss.phantom.echogram.gui.overlays.PhantomMousePositionOverlay;
import no.torteno.lsss.phantom.echogram.gui.overlays.PhantomSelectionOverlay;
import no.torteno.lsss.phantom.echogram.gui.overlays.PhantomZoomOverlay;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.schools.SchoolExportTask;
import no.torteno.prombe.lsss.histogram.HistogramLayer;
import no.torteno.prombe.lsss.schools.PingPositionLayer;
import no.torteno.prombe.lsss.schools.RangeSelectionLayer;
import no.torteno.prombe.lsss.schools.ScatterLayer;
import no.torteno.prombe.lsss.details.DetailsModule;
import no.torteno.prombe.lsss.gui.map.PrombeSchoolMarkerMapOverlay;
import no.torteno.prombe.lsss.gui.map.PrombeSelectedPingMapOverlay;
import no.torteno.prombe.lsss.gui.map.PrombeSurveyLineMapOverlay;
import no.torteno.prombe.lsss.gui.numerical.PrombeNumericalView;
import no.torteno.prombe.lsss.gui.layer.StressLayer;
import no.torteno.prombe.lsss.gui.layer.painters.BarDataBuilder;
import no.torteno.prombe.lsss.gui.layer.painters.DataPainter;
import no.torteno.prombe.lsss.gui.layer.painters.PingCursorTool;
import no.torteno.prombe.lsss.gui.layer.painters.SchoolShapeBuilder;
import no.torteno.prombe.lsss.angle.PingDisplay;
import no.torteno.prombe.lsss.layer.OverlayHost;
import no.torteno.prombe.lsss.help.PromBeHelp;
import no.torteno.tools.help.HelpTopic;
import no.torteno.tools.param.ParameterName;

/**
 * Plugin entry point for PROMBE.
 */
public class PrombeApp extends Plugin {

    /**
     * The three directory types are static so that getDescriptors and the choosers built in
     * PrombeDataSettings refer to the same instances. Each pairs two Descriptors with a plain
     * name.
     */
    public static final DirectoryDescriptor rawDirectory = new DirectoryDescriptor(
            new ParameterName("MainPrombeRawDir"),
            new ParameterName("PrombeRawDir"),
            "PrombeRaw");
    /**
     * Directory type for processed files; PrombeDataSettings builds processedDirectoryChooser from
     * this same instance.
     */
    public static final DirectoryDescriptor processedDirectory = new DirectoryDescriptor(
            new ParameterName("MainPrombeProcessedDir"),
            new ParameterName("PrombeProcessedDir"),
            "PrombeProcessed");
    /**
     * Directory type for phantom echogram files, used by the PrombeFileSelectionSetting that
     * PrombeDataSettings creates.
     */
    public static final DirectoryDescriptor phantomDirectory = new DirectoryDescriptor(
            new ParameterName("MainPrombePhantomDir"),
            new ParameterName("PrombePhantomDir"),
            "PrombePhantom");
    /**
     * Field initializers run only after the Plugin super constructor returns, so engine is still
     * null while that constructor runs. From then on it is the single engine for this plugin: the
     * field is final, and getEngine always returns this object.
     */
    private final PrombeEngine engine = new PrombeEngine(this);

    /**
     * Package-private, so only code in this package can construct the plugin;
     * PrombeFeatureService.createPlugin does so, passing itself as the feature along with the
     * caller's context.
     */
    PrombeApp(PrombeFeatureService feature, no.torteno.lsss.LsssContext project) {
        super(feature, project);
    }

    @Override
    public HelpTopic getHelp() {
        // Every instance returns the root topic of the same static PromBeHelp.HELP, so the help
        // tree is shared rather than built per plugin.
        return PromBeHelp.HELP.getRootTopic();
    }

    /**
     * Registers all PROMBE displays and overlays. Placement anchors refer to other modules by
     * their ParameterName id string, so renaming an id such as "Prombe2DModule" or
     * "PrombeDataMarkerEchogramOverlay" changes the placement of the entries anchored to it.
     */
    @Override
    public void registerOverlays(OverlayRegistry r) {
        // Displays
        r.forCategory(ModuleCategory.COLOR_BAR)
                .register(new ParameterName("PrombeColorBarModule", "PROMBE colorbar"),
                        "The PROMBE colorbar",
                        ModuleKind.MODULE,
                        h -> new HistogramLayer(this, h));
        // View displays form a chain of anchors: 2D goes before the host's
        // FrequencyResponseModule, 3D after 2D, and interpretation after 3D, so the three keep
        // that relative order. Module factories take one argument, the host h, while the overlay
        // factories further down take two, (c, parent).
        r.forCategory(ModuleCategory.VIEW)
                .register(new ParameterName("Prombe2DModule", "PROMBE 2D"),
                        "Displays a single ping as a 2D image",
                        ModuleKind.MODULE,
                        h -> new PingDisplay(this, h),
                        Placement.BEFORE,
                        "FrequencyResponseModule")
                .register(new ParameterName("Prombe3DModule", "PROMBE 3D"),
                        "Displays multiple pings in 3D",
                        ModuleKind.MODULE,
                        h -> new OverlayHost(this, h),
                        Placement.AFTER,
                        "Prombe2DModule")
                .register(new ParameterName("PrombeInterpretationModule", "PROMBE interpretation"),
                        "For interpreting PROMBE schools",
                        ModuleKind.MODULE,
                        h -> new DetailsModule(this, h),
                        Placement.AFTER,
                        "Prombe3DModule");
        // StressLayer is registered here as the phantom echogram display, and the same class is
        // used below with forParent, so all phantom overlays attach to this module.
        r.forCategory(ModuleCategory.ECHOGRAM)
                .register(new ParameterName("PrombePhantomEchogramModule", "PROMBE phantom echogram"),
                        "Displays phantom echograms generated from PROMBE data",
                        ModuleKind.MODULE,
                        h -> new StressLayer(this, h));
        // No placement anchor is given, so the host decides where the numeric view goes. In the
        // echogram overlays that follow, the data marker anchors after PingMarkerOverlay and the
        // selected ping after the data marker, while school marker and grid both anchor before the
        // data marker. Map overlays chain after SurveyLineOverlay as survey line, school marker,
        // selected ping. The phantom overlays carry no anchors at all.
        r.forCategory(ModuleCategory.NUMERIC)
                .register(new ParameterName("PrombeNumericalViewModule", "PROMBE numerical view"),
                        "Displays information about the currently selected beam in the currently selected PROMBE ping",
                        ModuleKind.MODULE,
                        p -> new PrombeNumericalView(this, p));
        // Overlays
        // On echogram
        r.forParent(EchogramView.class)
                .register(new ParameterName("PrombeDataMarkerEchogramOverlay", "PROMBE data marker"),
                        "Displays where PROMBE data are available",
                        ModuleKind.OVERLAY,
                        (c, parent) -> new RangeSelectionLayer(this, c, parent),
                        Placement.AFTER,
                        "PingMarkerOverlay")
                .register(new ParameterName("PrombeSelectedPingEchogramOverlay", "PROMBE selected ping"),
                        "Displays the location of the currently selected PROMBE ping",
                        ModuleKind.OVERLAY,
                        (c, parent) -> new PingPositionLayer(this, c, parent),
                        Placement.AFTER,
                        "PrombeDataMarkerEchogramOverlay")
                .register(new ParameterName("PrombeSchoolMarkerEchogramOverlay", "PROMBE school marker"),
                        "Displays outlines of the PROMBE schools",
                        ModuleKind.OVERLAY,
                        (c, parent) -> new no.torteno.prombe.lsss.schools.SchoolSelectionLayer(this, c, parent),
                        Placement.BEFORE,
                        "PrombeDataMarkerEchogramOverlay")
                .register(new ParameterName("PrombeGridEchogramOverlay", "PROMBE grid"),
                        "Displays the grid that will be stored to the database",
                        ModuleKind.OVERLAY,
                        (c, parent) -> new ScatterLayer(this, c, parent),
                        Placement.BEFORE, "PrombeDataMarkerEchogramOverlay");
        // On map
        r.forParent(MapModule.class)
                .register(new ParameterName("PrombeSurveyLineMapOverlay", "PROMBE survey line"),
                        "Displays the ship track for the PROMBE data",
                        ModuleKind.OVERLAY,
                        (c, parent) -> new PrombeSurveyLineMapOverlay(this, c, parent),
                        Placement.AFTER, "SurveyLineOverlay")
                .register(new ParameterName("PrombeSchoolMarkerMapOverlay", "PROMBE school marker"),
                        "Displays outlines of the PROMBE schools",
                        ModuleKind.OVERLAY,
                        (c, parent) -> new PrombeSchoolMarkerMapOverlay(this, c, parent),
                        Placement.AFTER, "PrombeSurveyLineMapOverlay")
                .register(new ParameterName("PrombeSelectedPingMapOverlay", "PROMBE selected ping"),
                        "Displays the location of the currently selected PROMBE ping",
                        ModuleKind.OVERLAY,
                        (c, parent) -> new PrombeSelectedPingMapOverlay(this, c, parent),
                        Placement.AFTER, "PrombeSchoolMarkerMapOverlay");
        // On phantom echogram
        r.forParent(StressLayer.class)
                .register(new ParameterName("PrombeEchogramImagePhantomOverlay", "Echogram image"),
                        "Displays the phantom echogram image",
                        ModuleKind.OVERLAY,
                        (c, parent) -> new PhantomEchogramImageOverlay(this, c, parent))
                .register(new ParameterName("PrombeZoomPhantomOverlay", "Zoom"),
                        "For zooming the phantom echogram",
                        ModuleKind.OVERLAY,
                        (c, parent) -> new PhantomZoomOverlay(this, c, parent))
                .register(new ParameterName("PrombeSelectionPhantomOverlay", "Selection"),
                        "For drawing a selection rectangle",
                        ModuleKind.OVERLAY,
                        (c, parent) -> new PhantomSelectionOverlay(this, c, parent))
                .register(new ParameterName("PrombeChannelInfoPhantomOverlay", "Channel info"),
                        "Displays the currently selected phantom data channel description",
                        ModuleKind.OVERLAY,
                        (c, parent) -> new PhantomChannelInfoOverlay(this, c, parent))
                .register(new ParameterName("PrombeFileMarkerPhantomOverlay", "File markers"),
                        "Displays markers at the start of each data file at the bottom of the echogram",
                        ModuleKind.OVERLAY,
                        (c, parent) -> new PhantomFileMarkerOverlay(this, c, parent))
                .register(new ParameterName("PrombeDepthMarkerPhantomOverlay", "Depth markers"),
                        "Displays lines at constant depth",
                        ModuleKind.OVERLAY,
                        (c, parent) -> new PhantomDepthMarkerOverlay(this, c, parent))
                .register(new ParameterName("PrombeGridPhantomOverlay", "Grid"),
                        "Displays what is stored to or deleted from the database",
                        ModuleKind.OVERLAY,
                        (c, parent) -> new BarDataBuilder(this, c, parent))
                .register(new ParameterName("PrombeExclusionPhantomOverlay", "Exclusion"),
                        "Displays PROMBE pings that have been excluded",
                        ModuleKind.OVERLAY,
                        (c, parent) -> new DataPainter(this, c, parent))
                .register(new ParameterName("PrombeSchoolMarkerPhantomOverlay", "School marker"),
                        "Displays outlines of the PROMBE schools",
                        ModuleKind.OVERLAY,
                        (c, parent) -> new SchoolShapeBuilder(this, c, parent))
                .register(new ParameterName("PrombeSelectedPingPhantomOverlay", "Selected ping"),
                        "Displays the location of the currently selected PROMBE ping",
                        ModuleKind.OVERLAY,
                        (c, parent) -> new PingCursorTool(this, c, parent))
                .register(new ParameterName("PrombeMousePositionPhantomOverlay", "Mouse position"),
                        "Displays the mouse position",
                        ModuleKind.OVERLAY,
                        (c, parent) -> new PhantomMousePositionOverlay(this, c, parent));

    }

    /**
     * List.of returns an unmodifiable list, and a new SchoolExportTask is built on each call, so
     * two calls do not share a task instance.
     */
    @Override
    public List<EngineModule> getEngineModules() {
        return List.of(
                new SchoolExportTask(this));
    }

    @Override
    public List<DirectoryDescriptor> getDescriptors() {
        // The order is raw, processed, phantom. These are the same static instances that back the
        // directory choosers in PrombeDataSettings, so both sides use one descriptor object per
        // directory type.
        return List.of(rawDirectory, processedDirectory, phantomDirectory);
    }

    @Override
    public ReportProvider createDatabase(ReportContext context) {
        // A new report provider is created for each context passed in; nothing is cached here.
        return new no.torteno.prombe.lsss.engine.database.report.PrombeReportProvider(context);
    }

    @Override
    public no.torteno.lsss.plugins.WorkFileHandler createService() {
        // The work-file service comes from the engine. PrombeDataSettings.loadFiles also reaches
        // work files through getEngine().getWorkFiles() and loads them on a task thread.
        return engine.getWorkFiles();
    }

    @Override
    public void start() {
        // Start-up is handed entirely to the engine, which was already constructed with this
        // plugin when the field was initialized.
        engine.start();
    }

    @Override
    public void registerPreprocessing(PreprocessingTree cfg) {
        // Adds one preprocessing configuration entry owned by this plugin, labelled with its own
        // id and typed by PrombePreprocessing.TYPE.
        cfg.getEntries().add(new ConfigurationEntry(this,
                new ParameterName("PrombeAppPreprocessingConf", "PROMBE"),
                no.torteno.prombe.core.preprocessing.PrombePreprocessing.TYPE));
    }

    @Override
    public void registerDataSettings(no.torteno.lsss.core.config.data.DataConfiguration cfg) {
        // The engine supplies all three parts added to the host's data configuration: its
        // preprocessing settings, its preprocessor and its settings store.
        cfg.getPreprocessingSettings().add(engine.getPreprocessingSettings());
        cfg.getPreprocessors().add(engine.getPreprocessing());
        cfg.getSettingsStores().add(engine.getSettingsStore());
    }

    /**
     * The plug-in's database schema is the engine's 2D tables.
     */
    @Override
    public no.torteno.tools.db.schema.SchemaDefinition getDisplayPalette() {
        return engine.getTables();
    }

    /**
     * @return the engine
     */
    public PrombeEngine getEngine() {
        // PrombeDataSettings casts its plugin to PrombeApp and calls this method to reach the work
        // files and transducer settings.
        return engine;
    }
}
