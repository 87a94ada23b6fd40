/*
 * Wires the PROMUS feature into the host application. The constructor builds one PromusEngine, and
 * most host callbacks hand out parts of it: the work-file store, the preprocessing, store, grid
 * and settings objects for the data configuration, and the database as the display palette.
 * registerOverlays only records factory lambdas for modules and overlays, several of them placed
 * relative to other entries by name. start must follow construction: it starts the engine and then
 * registers the grow tool and clipping controller with the host components.
 */
package no.torteno.promus.lsss;

import java.util.List;

import no.torteno.lsss.core.config.data.DataConfiguration;
import no.torteno.lsss.app.core.data.DirectoryDescriptor;
import no.torteno.lsss.config.tree.data.ConfigurationEntry;
import no.torteno.lsss.config.tree.data.PreprocessingTree;
import no.torteno.lsss.database.reports.ReportContext;
import no.torteno.lsss.modules.DefaultState;
import no.torteno.lsss.gui.ModuleCategory;
import no.torteno.lsss.echogram.OverlayRegistry;
import no.torteno.lsss.echogram.Placement;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.plugins.WorkFileHandler;
import no.torteno.lsss.phantom.echogram.gui.overlays.PhantomFileMarkerOverlay;
import no.torteno.lsss.phantom.echogram.gui.overlays.PhantomMousePositionOverlay;
import no.torteno.lsss.phantom.echogram.gui.overlays.PhantomSelectionOverlay;
import no.torteno.lsss.phantom.echogram.gui.overlays.PhantomZoomOverlay;
import no.torteno.promus.lsss.browser.ModuleView;
import no.torteno.promus.lsss.browser.EventedModule;
import no.torteno.promus.lsss.browser.layer.TimeBandLayer;
import no.torteno.promus.lsss.browser.layer.ScatterView;
import no.torteno.promus.lsss.browser.layer.SchoolLayer;
import no.torteno.promus.lsss.browser.layer.MarkerLineLayer;
import no.torteno.promus.lsss.overlay.CircleLayer;
import no.torteno.promus.lsss.overlay.PathLayer;
import no.torteno.promus.lsss.overlay.SeekLayer;
import no.torteno.promus.lsss.browser.echogram.layers.CurrentTimeLayer;
import no.torteno.promus.lsss.clipping.PromusDataExport;
import no.torteno.promus.lsss.browser.clipping.PingView;
import no.torteno.promus.lsss.browser.summary.InterpretationModule;
import no.torteno.promus.lsss.ui.summary.SchoolExportAction;
import no.torteno.promus.lsss.browser.slice.SliceView;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.database.promusreports.PromusReports;
import no.torteno.promus.lsss.tools.grow.GrowTool;
import no.torteno.promus.lsss.clipping.ClippingController;
import no.torteno.tools.db.schema.SchemaDefinition;
import no.torteno.tools.help.HelpTopic;
import no.torteno.tools.param.ParameterName;

/**
 * The constructor is protected; PromusFeature.createPlugin, in the same package, is what builds
 * it.
 */
public class PromusPlugin extends Plugin {

    /**
     * Three directory descriptors, each built from two parameter names and a folder string.
     * getDescriptors returns them to the host, and PromusDataConf builds its raw, processed and
     * phantom directory settings from these same static instances, so both sides refer to one
     * descriptor per directory.
     */
    public static final DirectoryDescriptor rawDirectoryParam = new DirectoryDescriptor(new ParameterName("MainPromusRawDir"), new ParameterName("SonarDataDir"),
                                                                      "MS70Raw"
    );

    public static final DirectoryDescriptor processedDirectoryParam = new DirectoryDescriptor(new ParameterName("MainPromusProcessedDir"),
                                                                             new ParameterName("ProcessedSonarDataDir"),
                                                                             "MS70Processed"
    );

    public static final DirectoryDescriptor phantomDirectoryParam = new DirectoryDescriptor(new ParameterName("MainPromusPhantomDir"), new ParameterName("PhantomDataDir"),
                                                                          "MS70Phantom"
    );

    /**
     * Created once per plugin and never replaced; every delegating method below and the start/stop
     * lifecycle act on this same instance.
     */
    private final PromusEngine engine;

    protected PromusPlugin(PromusFeature feature, no.torteno.lsss.LsssContext core) {
        super(feature, core);
        // The engine receives this plugin while the plugin's constructor is still running, so
        // getEngine() returns null until this assignment completes; nothing the engine does with
        // the plugin in its own constructor may rely on getEngine().
        engine = new PromusEngine(this);
    }

    @Override
    public HelpTopic getHelp() {
        // Help comes from the shared HelpBundle's root topic rather than from a topic object held
        // by this plugin.
        return no.torteno.promus.lsss.support.HelpBundle.help.getRootTopic();
    }

    @Override
    public void registerOverlays(OverlayRegistry registry) {
        // Each register call takes a name, a description, optionally a default state, a factory,
        // and optionally a placement with the name of another entry. The lambdas only capture this
        // plugin, so no view is built here; each view exists only once the registry calls its
        // factory. This first module passes no default state, which leaves that choice to the
        // registry.
        registry.general().register(new ParameterName("PromusSchoolModule", "PROMUS schools"),
                                   "The PROMUS schools",
                                   context -> new ModuleView(this, context)
        );

        // Registered disabled, as is every category module below, unlike the general school module
        // above, which passes no state.
        registry.category(ModuleCategory.DISPLAY).register(new ParameterName("PromusColorBarModule", "PROMUS colorbar"),
                                                                "The PROMUS colorbar",
                                                                DefaultState.DISABLED,
                                                                context -> new no.torteno.promus.lsss.browser.histogram.HistogramView(this, context)
        );

        // register returns the category builder, so the interpretation module is chained onto the
        // same ANALYSIS category. Both modules are anchored AFTER FrequencyResponseModule, and the
        // registry decides which of the two ends up nearer the anchor.
        registry.category(ModuleCategory.ANALYSIS).register(new ParameterName("PromusSchoolDataModule", "PROMUS school data"),
                                                                 "Displays the different parameters computed for the selected school",
                                                                 DefaultState.DISABLED,
                                                                 context -> new EventedModule(this, context),
                                                                 Placement.AFTER,
                                                                 "FrequencyResponseModule"
        ).register(new ParameterName("PromusSchoolAnalysisModule",
                        "PROMUS interpretation"
                ),
                   "For interpreting the PROMUS schools",
                   DefaultState.DISABLED,
                   context -> new InterpretationModule(this, context),
                   Placement.AFTER,
                   "FrequencyResponseModule"
        );

        // The PhantomEchogram class registered here is also the view type passed to
        // registry.overlays near the end of this method, so the phantom overlay list belongs to
        // this module's view.
        registry.category(ModuleCategory.ECHOGRAM)
                     .register(
                             new ParameterName("PromusPhantomEchogramModule", "PROMUS phantom echogram"),
                             "Displays phantom echograms generated from PROMUS data",
                             DefaultState.DISABLED,
                             context -> new no.torteno.promus.lsss.browser.echogram.PhantomEchogram(this, context)
                     );

        // Three PING modules on one chained builder, all disabled by default: a numerical view of
        // the selected beam, a 3D ping view and a 2D slice view.
        registry.category(ModuleCategory.PING).register(new ParameterName("PromusNumericalViewModule", "PROMUS numerical view"),
                                                                 "Displays information about the currently selected beam in the currently selected PROMUS ping",
                                                                 DefaultState.DISABLED,
                                                                 context -> new no.torteno.promus.lsss.browser.numeric.NumericalView(this, context)
        ).register(new ParameterName("PromusPingDisplayModule", "PROMUS ping"), "Displays a 3D PROMUS ping", DefaultState.DISABLED,
                   context -> new PingView(this, context)
        ).register(new ParameterName("PromusSliceDisplayModule", "PROMUS slice"),
                   "Displays a 2D slice through the PROMUS ping",
                   DefaultState.DISABLED,
                   context -> new SliceView(this, context)
        );

        // Echogram overlays anchor on each other by name. The data marker goes before the host's
        // PingMarkerOverlay, the grid before the data marker, the database marker before the grid,
        // and the school marker after the data marker. The selected-ping line goes after
        // MapPositionOverlay. Renaming PromusDataMarkerEchogramOverlay or
        // PromusGridEchogramOverlay therefore also requires updating the anchor strings that refer
        // to them. All five overlays start enabled.
        registry.overlays(EchogramView.class)
                     .register(new ParameterName("PromusDataMarkerEchogramOverlay", "PROMUS data marker"),
                             "Displays where PROMUS data exist",
                             DefaultState.ENABLED,
                             (context, echogram) -> new no.torteno.promus.lsss.browser.layer.RangeLayer(this, context, echogram),
                             Placement.BEFORE,
                             "PingMarkerOverlay"
                     )
                     .register(new ParameterName("PromusGridEchogramOverlay", "PROMUS grid"),
                             "Displays the grid that will be stored to the database",
                             DefaultState.ENABLED,
                             (context, echogram) -> new ScatterView(this, context, echogram),
                             Placement.BEFORE,
                             "PromusDataMarkerEchogramOverlay"
                     )
                     .register(new ParameterName("PromusDatabaseMarkerEchogramOverlay", "PROMUS database marker"),
                             "Display the intervals where PROMUS interpretation has been stored to the database",
                             DefaultState.ENABLED,
                             (context, echogram) -> new TimeBandLayer(this, context, echogram),
                             Placement.BEFORE,
                             "PromusGridEchogramOverlay"
                     )
                     .register(new ParameterName("PromusSelectedPingEchogramOverlay", "PROMUS selected ping"),
                             "Displays the position of the currently loaded PROMUS ping",
                             DefaultState.ENABLED,
                             (context, echogram) -> new MarkerLineLayer(this, context, echogram),
                             Placement.AFTER,
                             "MapPositionOverlay"
                     )
                     .register(new ParameterName("PromusSchoolMarkerOverlay", "PROMUS school marker"),
                             "Displays bounding boxes of identified schools",
                             DefaultState.ENABLED,
                             (context, echogram) -> new SchoolLayer(this, context, echogram),
                             Placement.AFTER,
                             "PromusDataMarkerEchogramOverlay"
                     );

        // Map overlays follow the same scheme. The survey line goes before the host's
        // SurveyLineOverlay, and the current-ping, school bounding box and cluster overlays all
        // anchor before the survey line by its name, so that name must stay stable. The ship
        // position is placed after EchogramPositionOverlay. Where several entries share one
        // anchor, the registry decides their final order.
        registry.overlays(no.torteno.lsss.gui.map.MapModule.class)
                     .register(new ParameterName("PromusSurveyLineMapOverlay", "PROMUS survey line"),
                             "Displays the PROMUS survey line",
                             DefaultState.ENABLED,
                             (context, map) -> new SeekLayer(this, context, map),
                             Placement.BEFORE,
                             "SurveyLineOverlay"
                     )
                     .register(new ParameterName("PromusCurrentPingMapOverlay", "PROMUS current ping"),
                             "Displays the position and extent of the currently selected ping",
                             DefaultState.ENABLED,
                             (context, map) -> new PathLayer(this, context, map),
                             Placement.BEFORE,
                             "PromusSurveyLineMapOverlay"
                     )
                     .register(new ParameterName("PromusMapPositionOverlay", "PROMUS position"),
                             "Displays the ship position for the currently selected ping",
                             DefaultState.ENABLED,
                             (context, map) -> new CircleLayer(this, context, map),
                             Placement.AFTER,
                             "EchogramPositionOverlay"
                     )
                     .register(new ParameterName("PromusSchoolBoundingBoxOverlay", "PROMUS school bounding box"),
                             "Displays school bounding boxes",
                             DefaultState.ENABLED,
                             (context, map) -> new no.torteno.promus.lsss.overlay.SelectionLayer(this, context, map),
                             Placement.BEFORE,
                             "PromusSurveyLineMapOverlay"
                     )
                     .register(new ParameterName("PromusClusterMapOverlay", "PROMUS cluster"),
                             "Displays school candidates detected during preprocessing",
                             DefaultState.ENABLED,
                             (context, map) -> new no.torteno.promus.lsss.overlay.SectorLayer(this, context, map),
                             Placement.BEFORE,
                             "PromusSurveyLineMapOverlay"
                     );

        // Phantom echogram overlays pass neither a placement nor an anchor, unlike the echogram
        // and map lists. They mix host overlays from the phantom package (image, zoom, selection,
        // channel info, file and depth markers, mouse position) with PROMUS layers, and all of
        // them start enabled.
        registry.overlays(no.torteno.promus.lsss.browser.echogram.PhantomEchogram.class)
                     .register(new ParameterName("EchogramImagePhantomOverlay", "Echogram image"),
                             "Displays the phantom echogram image",
                             DefaultState.ENABLED,
                             (context, phantom) -> new no.torteno.lsss.phantom.echogram.gui.overlays.PhantomEchogramImageOverlay(this, context, phantom)
                     )
                     .register(new ParameterName("PromusZoomPhantomOverlay", "Zoom"),
                             "For zooming the phantom echogram",
                             DefaultState.ENABLED,
                             (context, phantom) -> new PhantomZoomOverlay(this, context, phantom)
                     )
                     .register(new ParameterName("PromusSelectionPhantomOverlay", "Selection"),
                             "For drawing a selection rectangle",
                             DefaultState.ENABLED,
                             (context, phantom) -> new PhantomSelectionOverlay(this, context, phantom)
                     )
                     .register(new ParameterName("ChannelInfoPhantomOverlay", "Channel info"),
                             "Displays the currently selected phantom data channel description",
                             DefaultState.ENABLED,
                             (context, phantom) -> new no.torteno.lsss.phantom.echogram.gui.overlays.PhantomChannelInfoOverlay(this, context, phantom)
                     )
                     .register(new ParameterName("FileMarkerPhantomOverlay", "File markers"),
                             "Displays markers at the start of each data file at the bottom of the echogram",
                             DefaultState.ENABLED,
                             (context, phantom) -> new PhantomFileMarkerOverlay(this, context, phantom)
                     )
                     .register(new ParameterName("DepthMarkerPhantomOverlay", "Depth markers"),
                             "Displays equidistant horizontal lines stretching across the echogram",
                             DefaultState.ENABLED,
                             (context, phantom) -> new no.torteno.lsss.phantom.echogram.gui.overlays.PhantomDepthMarkerOverlay(this, context, phantom)
                     )
                     .register(new ParameterName("PromusDepthLimitsPhantomOverlay", "Depth limits for school growing"),
                             "Displays upper and lower depth limits for school growing",
                             DefaultState.ENABLED,
                             (context, phantom) -> new no.torteno.promus.lsss.browser.echogram.layers.DepthLimitTool(this, context, phantom)
                     )
                     .register(new ParameterName("MaskingPhantomOverlay", "Masking"),
                             "Displays areas that are stored to the database",
                             DefaultState.ENABLED,
                             (context, phantom) -> new no.torteno.promus.lsss.browser.echogram.layers.PelagicSchoolLayer(this, context, phantom)
                     )
                     .register(new ParameterName("ExclusionPhantomOverlay", "Exclusion"),
                             "Displays PROMUS pings that have been excluded",
                             DefaultState.ENABLED,
                             (context, phantom) -> new no.torteno.promus.lsss.browser.echogram.layers.DepthLimitLayer(this, context, phantom)
                     )
                     .register(new ParameterName("PromusSchoolMarkerPhantomOverlay", "School marker"),
                             "Displays bounding boxes of identified schools",
                             DefaultState.ENABLED,
                             (context, phantom) -> new no.torteno.promus.lsss.browser.echogram.layers.SchoolMarkerLayer(this, context, phantom)
                     )
                     .register(new ParameterName("SelectedPingPhantomOverlay", "Selected ping"),
                             "Displays the position of the currently loaded PROMUS ping",
                             DefaultState.ENABLED,
                             (context, phantom) -> new CurrentTimeLayer(this, context, phantom)
                     )
                     .register(new ParameterName("MousePositionPhantomOverlay", "Mouse position"),
                             "Displays the mouse position",
                             DefaultState.ENABLED,
                             (context, phantom) -> new PhantomMousePositionOverlay(this, context, phantom)
                     );
    }

    @Override
    public List<no.torteno.lsss.core.engine.EngineModule> getEngineModules() {
        // Two engine modules, freshly built on every call with this plugin: the data export and
        // the school export action.
        return List.of(new PromusDataExport(this), new SchoolExportAction(this));
    }

    @Override
    public List<DirectoryDescriptor> getDescriptors() {
        // Returned in the order raw, processed, phantom; these are the same static descriptors the
        // data configuration uses.
        return List.of(rawDirectoryParam, processedDirectoryParam, phantomDirectoryParam);
    }

    @Override
    public no.torteno.lsss.database.ReportProvider createDatabase(ReportContext core) {
        // A new report provider on each call, bound to the given report context rather than to the
        // engine.
        return new PromusReports(core);
    }

    @Override
    public WorkFileHandler createService() {
        // Work-file handling is delegated to the store owned by the engine.
        return engine.getWorkFileStore();
    }

    @Override
    public void registerPreprocessing(PreprocessingTree preprocessingContainer) {
        // Adds one PROMUS entry to the host's preprocessing tree, initialised from
        // PromusConfig.defaultSettings.
        preprocessingContainer.getEntries()
                              .add(new ConfigurationEntry(this, new ParameterName("PromusAppPreprocessingConf", "PROMUS"),
                                             no.torteno.promus.config.PromusConfig.defaultSettings
                              )
                              );
    }

    @Override
    public void registerDataSettings(DataConfiguration subscriber) {
        // Hands four engine objects to the host's data configuration lists: preprocessing, store,
        // the grid configuration as a counter, and settings. The same engine settings are what
        // PromusDataConf.getParameterSet returns.
        subscriber.preprocessors().add(engine.getPreprocessing());
        subscriber.stores().add(engine.getStore());
        subscriber.counters().add(engine.getGridConf());
        subscriber.settings().add(engine.getSettings());
    }

    /**
     * PromusDataConf.getParameterSet casts its plugin to PromusPlugin and calls this to reach the
     * engine settings.
     */
    public PromusEngine getEngine() {
        return engine;
    }

    /**
     * Data events are served by the engine's database, not by a separate source.
     */
    @Override
    public SchemaDefinition getDisplayPalette() {
        return engine.getDatabase();
    }

    @Override
    public void start() {
        // The engine starts first, so the grow tool and the clipping controller are built against
        // an engine that has already been started. The grow tool's listeners are attached before
        // it is registered with the host components.
        engine.start();
        // The grow tool follows the engine's schools from here on; the stress test's toolbar finds
        // it among the host's components.
        GrowTool growTool = new GrowTool(getLsssContext(), engine);
        growTool.initListeners();
        // A new ClippingController is registered on every start, each holding the same engine.
        getLsssContext().getComponents().register(growTool);
        getLsssContext().getComponents().register(new ClippingController(engine));
    }

    @Override
    public void stop() {
        engine.stop();
    }

}
