/*
 * Connects a sonar-data feature to the host application. It declares which display modules and
 * overlays exist and which data layers and data directories belong to the feature. It also
 * supplies the preprocessing entry, the plugins and the database wrapper the host should use. The
 * constructor creates one engine per instance, and the feature controller, plugins, database
 * settings and start/stop calls all act on that single engine. The three static directory configs
 * are shared: PromusDataSource builds its raw, processed and phantom directories from them. Module
 * placements refer to other entries by label key, so those keys act as identifiers across the
 * whole module list.
 */
package no.torteno.promus.lsss;

import java.util.List;

import no.torteno.lsss.LsssApplication;
import no.torteno.lsss.core.config.data.PluginRegistry;
import no.torteno.lsss.core.config.preprocessing.DataDirectoryConfig;
import no.torteno.lsss.core.config.preprocessing.PreprocessingConfig;
import no.torteno.lsss.core.config.preprocessing.PreprocessingEntry;
import no.torteno.lsss.core.layers.DataLayer;
import no.torteno.lsss.database.Database;
import no.torteno.lsss.database.reports.Reports;
import no.torteno.lsss.modules.InitialState;
import no.torteno.lsss.modules.ModuleGroup;
import no.torteno.lsss.modules.ModuleList;
import no.torteno.lsss.modules.Placement;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.phantom.echogram.display.overlays.MousePositionOverlay;
import no.torteno.lsss.plugins.Feature;
import no.torteno.lsss.plugins.FeatureController;
import no.torteno.promus.core.preprocessing.PromusPreprocessing;
import no.torteno.promus.lsss.display.analysis.PhantomDataLayer;
import no.torteno.promus.lsss.view.chart.ScatterPlotView;
import no.torteno.promus.lsss.view.chart.SchoolMarkerView;
import no.torteno.promus.lsss.tools.RegionEditTool;
import no.torteno.promus.lsss.tools.TracePathLayer;
import no.torteno.promus.lsss.display.phantom.PhantomEchogramModule;
import no.torteno.promus.lsss.schoolgrowth.DepthLimitLayer;
import no.torteno.promus.lsss.schoolgrowth.LineThicknessLayer;
import no.torteno.promus.lsss.schoolgrowth.PelagicSchoolLayer;
import no.torteno.promus.lsss.schoolgrowth.PositionLineLayer;
import no.torteno.promus.lsss.schoolgrowth.SchoolGrowthLayer;
import no.torteno.promus.lsss.display.ping.PingDataLayer;
import no.torteno.promus.lsss.display.ping.PingDisplayModule;
import no.torteno.promus.lsss.display.slice.SliceDisplayModule;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.database.promusreports.PromusReports;
import no.torteno.tools.database.DatabaseConfig;
import no.torteno.tools.help.HelpTopic;
import no.torteno.tools.parameters.Label;

/**
 * Feature object handed to the host. PromusFeatureService.createFeature is the caller of the
 * protected constructor, and it does so only after its availability check passes.
 */
public class PromusApplication extends Feature {

    /**
     * Shared, unchanging reference returned by getDataConfigs and also used by PromusDataSource to
     * build its raw directory. The two labels and the trailing string go to DataDirectoryConfig as
     * they stand.
     */
    public static final DataDirectoryConfig rawDataConfig = new DataDirectoryConfig(
            new Label("MainPromusRawDir"), new Label("SonarDataDir"), "MS70Raw"
    );
    /**
     * Same pattern for processed data. The data source's processed directory is built from this
     * config, so changing it affects both places.
     */
    public static final DataDirectoryConfig processedDataConfig = new DataDirectoryConfig(
            new Label("MainPromusProcessedDir"), new Label("ProcessedSonarDataDir"), "MS70Processed"
    );
    /**
     * Same pattern for phantom echogram files. PhantomDataDirectory is constructed with this
     * config by the data source.
     */
    public static final DataDirectoryConfig phantomDataConfig = new DataDirectoryConfig(
            new Label("MainPromusPhantomDir"), new Label("PhantomDataDir"), "MS70Phantom"
    );
    /**
     * Set once in the constructor and never reassigned. Every delegating method below reads this
     * same instance.
     */
    private final PromusEngine engine;

    protected PromusApplication(PromusFeatureService feature, LsssApplication client) {
        super(feature, client);
        // The engine receives this feature while the constructor is still running, so if the
        // engine's own constructor called getEngine it would still see null.
        engine = new PromusEngine( this);
    }

    /**
     * Returns a static help topic; no per-instance state is involved.
     */
    @Override
    public HelpTopic getHelp() {
        return no.torteno.promus.lsss.help.PromusHelp.TOPIC;
    }

    /**
     * Builds the whole module catalogue afresh on each call. Each entry gets a label (key and
     * display text), a description, optionally an initial visibility, a constructor reference used
     * as its factory, and optionally a placement before or after another entry's label key.
     * Placements name keys as plain strings, so renaming a label key here leaves any entry placed
     * relative to it pointing at a key that no longer exists.
     */
    @Override
    public ModuleList<?> createModules() {
        // Raw-typed list owned by this feature; every group and overlay set below is added to this
        // one list, which is returned at the end. In the echogram overlays the placements chain:
        // the data marker sits after "PingMarkerOverlay", the grid after the data marker and the
        // database marker after the grid. The school marker is placed before the data marker, and
        // the selected-ping overlay before "MapPositionOverlay". On the map, the current-ping,
        // bounding-box and cluster overlays are each anchored after the survey line, which itself
        // follows "SurveyLineOverlay".
        final ModuleList ml = new ModuleList( this);

        /* Schools module: */
        ml.general().add(new Label("PromusSchoolModule", "PROMUS schools"),
                "The PROMUS schools", no.torteno.promus.lsss.display.SchoolModule::new);

        //Color bar:
        ml.group( ModuleGroup.COLOR_BAR)
                .add( new Label("PromusColorBarModule", "PROMUS colorbar"), "The PROMUS colorbar",
                        InitialState.HIDDEN,
                        no.torteno.promus.lsss.view.panel.EngineSettingsPanel::new );

        //Data analysis:
        ml.group(ModuleGroup.ANALYSIS)
                .add(new Label("PromusSchoolDataModule",
                                "PROMUS school data"),
                        "Displays the different parameters computed for the selected school",
                        InitialState.HIDDEN,
                        no.torteno.promus.lsss.display.SchoolDataModule::new,
                        Placement.BEFORE, "FrequencyResponseModule")
                .add(new Label("PromusSchoolAnalysisModule",
                                "PROMUS interpretation"),
                        "For interpreting the PROMUS schools",
                        InitialState.HIDDEN,
                        no.torteno.promus.lsss.display.analysis.SchoolAnalysisModule::new,
                        Placement.BEFORE, "FrequencyResponseModule");
        //Phantom data:
        ml.group( ModuleGroup.PHANTOM)
                .add( new Label("PromusPhantomEchogramModule", "PROMUS phantom echogram"),
                "Displays phantom echograms generated from PROMUS data",  InitialState.HIDDEN, PhantomEchogramModule::new );

        //PROMUS ping:
        ml.group( ModuleGroup.PING )
                .add(new Label("PromusNumericalViewModule", "PROMUS numerical view"),
                        "Displays information about the currently selected beam in the currently selected PROMUS ping",
                        InitialState.HIDDEN, no.torteno.promus.lsss.display.numerical.NumericalViewModule::new)
                .add( new Label("PromusPingDisplayModule", "PROMUS ping"), "Displays a 3D PROMUS ping", InitialState.HIDDEN, PingDisplayModule::new )
                .add( new Label("PromusSliceDisplayModule", "PROMUS slice"), "Displays a 2D slice through the PROMUS ping",
                        InitialState.HIDDEN, SliceDisplayModule::new );

        //Echogram panel:
        ml.overlays(EchogramModule.class)
                .add( new Label("PromusDataMarkerEchogramOverlay", "PROMUS data marker"),
                        "Displays where PROMUS data exist", InitialState.VISIBLE,
                        no.torteno.promus.lsss.view.chart.VisibleRangeTool::new, Placement.AFTER, "PingMarkerOverlay")
                .add( new Label("PromusGridEchogramOverlay", "PROMUS grid"),
                        "Displays the grid that will be stored to the database", InitialState.VISIBLE,
                        ScatterPlotView::new, Placement.AFTER, "PromusDataMarkerEchogramOverlay")
                .add( new Label("PromusDatabaseMarkerEchogramOverlay", "PROMUS database marker"),
                        "Display the intervals where PROMUS interpretation has been stored to the database",
                        InitialState.VISIBLE,
                        no.torteno.promus.lsss.view.chart.EventRangeView::new,
                        Placement.AFTER, "PromusGridEchogramOverlay" )
                .add( new Label("PromusSelectedPingEchogramOverlay", "PROMUS selected ping"),
                        "Displays the position of the currently loaded PROMUS ping",
                        InitialState.VISIBLE, no.torteno.promus.lsss.view.chart.MarkerWidthView::new,
                        Placement.BEFORE,"MapPositionOverlay" )
                .add( new Label("PromusSchoolMarkerOverlay", "PROMUS school marker"),
                        "Displays bounding boxes of identified schools", InitialState.VISIBLE,
                        SchoolMarkerView::new,
                        Placement.BEFORE, "PromusDataMarkerEchogramOverlay" );


        // Map panel:
        ml.overlays( MapModule.class )
            .add(new Label("PromusSurveyLineMapOverlay", "PROMUS survey line"),
                            "Displays the PROMUS survey line",
                            InitialState.VISIBLE, RegionEditTool::new,
                            Placement.AFTER, "SurveyLineOverlay")
        .add(new Label("PromusCurrentPingMapOverlay",
                            "PROMUS current ping"),
                            "Displays the position and extent of the currently selected ping",
                            InitialState.VISIBLE, TracePathLayer::new,
                            Placement.AFTER,"PromusSurveyLineMapOverlay")
        .add( new Label("PromusMapPositionOverlay", "PROMUS position"), "Displays the ship position for the currently selected ping",
                            InitialState.VISIBLE, no.torteno.promus.lsss.tools.PointMarkerTool::new,
                            Placement.BEFORE,"EchogramPositionOverlay" )
        .add(new Label("PromusSchoolBoundingBoxOverlay", "PROMUS school bounding box"),
                            "Displays school bounding boxes",
                            InitialState.VISIBLE, no.torteno.promus.lsss.tools.SelectionTool::new,
                            Placement.AFTER, "PromusSurveyLineMapOverlay")
        .add(new Label("PromusClusterMapOverlay", "PROMUS cluster"),
                            "Displays school candidates detected during preprocessing",
                            InitialState.VISIBLE, no.torteno.promus.lsss.tools.TrackTool::new,
                Placement.AFTER, "PromusSurveyLineMapOverlay");


        // Overlays for the phantom echogram module registered in the PHANTOM group above. None of
        // these entries carries a placement, and all start visible. The first six come from the
        // host's generic phantom overlay package, the next five are this feature's own layers, and
        // the last is the shared mouse-position overlay.
        ml.overlays( PhantomEchogramModule.class )
                .add( new Label("EchogramImagePhantomOverlay", "Echogram image"),
                        "Displays the phantom echogram image",
                        InitialState.VISIBLE, no.torteno.lsss.phantom.echogram.display.overlays.EchogramImageOverlay::new)
                .add( new Label("PromusZoomPhantomOverlay", "Zoom"),
                        "For zooming the phantom echogram",
                        InitialState.VISIBLE, no.torteno.lsss.phantom.echogram.display.overlays.ZoomOverlay::new )
                .add( new Label("PromusSelectionPhantomOverlay", "Selection"),
                        "For drawing a selection rectangle",
                        InitialState.VISIBLE, no.torteno.lsss.phantom.echogram.display.overlays.SelectionOverlay::new )
                .add(new Label("ChannelInfoPhantomOverlay", "Channel info"),
                        "Displays the currently selected phantom data channel description",
                        InitialState.VISIBLE, no.torteno.lsss.phantom.echogram.display.overlays.ChannelInfoOverlay::new)
                .add(new Label("FileMarkerPhantomOverlay", "File markers"),
                        "Displays markers at the start of each data file at the bottom of the echogram",
                        InitialState.VISIBLE, no.torteno.lsss.phantom.echogram.display.overlays.FileMarkerOverlay::new)
                .add(new Label("DepthMarkerPhantomOverlay", "Depth markers"),
                        "Displays equidistant horizontal lines stretching across the echogram",
                        InitialState.VISIBLE, no.torteno.lsss.phantom.echogram.display.overlays.DepthMarkerOverlay::new)
                .add(new Label("PromusDepthLimitsPhantomOverlay",
                                "Depth limits for school growing"),
                        "Displays upper and lower depth limits for school growing", InitialState.VISIBLE,
                        DepthLimitLayer::new )
                .add( new Label("MaskingPhantomOverlay", "Masking"),
                        "Displays areas that are stored to the database", InitialState.VISIBLE, PelagicSchoolLayer::new )
                .add( new Label("ExclusionPhantomOverlay", "Exclusion"),
                        "Displays PROMUS pings that have been excluded", InitialState.VISIBLE, SchoolGrowthLayer::new )
                .add(new Label("PromusSchoolMarkerPhantomOverlay", "School marker"),
                        "Displays bounding boxes of identified schools", InitialState.VISIBLE,
                        LineThicknessLayer::new )
                .add(new Label("SelectedPingPhantomOverlay", "Selected ping"),
                        "Displays the position of the currently loaded PROMUS ping",
                        InitialState.VISIBLE, PositionLineLayer::new )
                .add( new Label("MousePositionPhantomOverlay", "Mouse position"),
                        "Displays the mouse position", InitialState.VISIBLE, MousePositionOverlay::new );
        // The same list instance that every group and overlay call above added to.
        return ml;
    }

    /**
     * Returns a fresh immutable list holding two new layer objects on every call, so repeated
     * callers get distinct layer instances. Adding to the list throws
     * UnsupportedOperationException.
     */
    @Override
    public List<DataLayer> getDataLayers() {
        return List.of(
                new PingDataLayer( this ),
                new PhantomDataLayer( this )
        );
    }

    /**
     * Immutable list in the order raw, processed, phantom, using the same static configs the data
     * source builds its directories from.
     */
    @Override
        public List<DataDirectoryConfig> getDataConfigs() {
        return List.of( rawDataConfig, processedDataConfig, phantomDataConfig );
    }

    /**
     * Wraps the host-supplied reports in this feature's own database type; a new wrapper is
     * created on each call.
     */
    @Override
    public Database createDatabase( Reports reports ) {
        return new PromusReports( reports );
    }


    /**
     * Delegates to the engine. PromusDataSource.loadWorkFiles reaches this same controller through
     * getFeature().getFeatureController() to load files in the background.
     */
    @Override
    public FeatureController getFeatureController() {
        return engine.getFeatureController();
    }

    /**
     * Appends one entry, labelled for this feature and carrying the static preprocessing settings,
     * to the entry list it is given. Nothing here checks for an existing entry, so calling it
     * twice adds two entries.
     */
    @Override
    public void configurePreprocessing(PreprocessingConfig preprocessing) {
        preprocessing.getEntries().add(
                new PreprocessingEntry( this,
                        new Label("PromusAppPreprocessingConf", "PROMUS"),
                        PromusPreprocessing.SETTINGS)
        );
    }

    /**
     * Registers the engine's four plugins, one per registry category. Each call adds them again
     * with no duplicate check here.
     */
    @Override
    public void registerPlugins(PluginRegistry registry) {
        registry.getAnalysisPlugins().add( engine.getAnalysisPlugin() );
        registry.getDataPlugins().add( engine.getDataPlugin() );
        registry.getExportPlugins().add( engine.getExportPlugin() );
        registry.getDisplayPlugins().add( engine.getDisplayPlugin() );
    }

    /**
     * @return The PROMUS engine.
     */
    public PromusEngine getEngine() {
        // Same instance as the one created in the constructor. PromusDataSource casts its feature
        // to this class and reads the engine's configuration through this getter.
        return engine;
    }

    /**
     * Database settings come from the engine, not from this class.
     */
    @Override
    public DatabaseConfig getDatabaseConfig() {
        return engine.getDatabaseConfig();
    }


    /**
     * Start and stop are forwarded unchanged to the engine, so any rules about their order or
     * repetition are the engine's.
     */
    @Override
    public void startEngine() {
        engine.start();
    }

    @Override
    public void stopEngine() {
        engine.stop();
    }

}
