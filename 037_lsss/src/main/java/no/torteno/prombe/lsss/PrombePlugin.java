/*
 * Connects the Prombe tooling to the host application as a plugin. The constructor builds one
 * PrombeEngine around this plugin, and most later calls delegate to it. The work file store,
 * toolbar button, default table view, and the settings, preprocessing and data-source handlers all
 * come from that engine. registerModules adds analysis, echogram and numerical modules, plus
 * overlays for echogram, map and school-page views, and places them relative to named existing
 * entries. Static data directories, a config file service, one engine service and a database
 * factory complete the setup.
 */
package no.torteno.prombe.lsss;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import no.torteno.lsss.LsssCore;
import no.torteno.lsss.core.config.data.EngineHandlers;
import no.torteno.lsss.core.config.files.ConfigFileRegistry;
import no.torteno.lsss.core.config.files.ConfigFileService;
import no.torteno.lsss.core.config.files.DataDirectory;
import no.torteno.lsss.core.services.EngineService;
import no.torteno.lsss.database.DatabaseConnection;
import no.torteno.lsss.database.reports.ReportSettings;
import no.torteno.lsss.gui.ToolBarBuilder;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.ModuleRegistry;
import no.torteno.lsss.modules.ModuleType;
import no.torteno.lsss.modules.Placement;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.plugins.WorkFileStore;
import no.torteno.lsss.work.phantom.view.overlays.ChannelInfoOverlay;
import no.torteno.lsss.work.phantom.view.overlays.DepthMarkerOverlay;
import no.torteno.lsss.work.phantom.view.overlays.EchogramImageOverlay;
import no.torteno.lsss.work.phantom.view.overlays.FileMarkerOverlay;
import no.torteno.lsss.work.phantom.view.overlays.GoToOverlay;
import no.torteno.lsss.work.phantom.view.overlays.MousePositionOverlay;
import no.torteno.lsss.work.phantom.view.overlays.ZoomOverlay;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.database.impl.PrombeDatabase;
import no.torteno.prombe.lsss.engine.schools.SchoolExportTask;
import no.torteno.prombe.lsss.map.SchoolMarkerMapOverlay;
import no.torteno.prombe.lsss.map.SelectedPingMapOverlay;
import no.torteno.prombe.lsss.map.SurveyLineMapOverlay;
import no.torteno.prombe.lsss.numeric.PrombeNumericalView;
import no.torteno.prombe.lsss.ping.PingTool;
import no.torteno.prombe.lsss.ping2.SurveyLayer;
import no.torteno.prombe.lsss.overlay.BlindZoneLayer;
import no.torteno.prombe.lsss.overlay.PingPositionLayer;
import no.torteno.prombe.lsss.overlay.SchoolLayer;
import no.torteno.prombe.lsss.resources.ProbeResources;
import no.torteno.prombe.lsss.schoolview.SchoolViewPlugin;
import no.torteno.prombe.lsss.view.SchoolPage;
import no.torteno.prombe.lsss.view.chart.DepthSeriesPanel;
import no.torteno.prombe.lsss.view.chart.PingPositionPanel;
import no.torteno.tools.gui.icons.IconSource;
import no.torteno.tools.params.TextKey;
import no.torteno.tools.tables.TableView;

public class PrombePlugin extends Plugin {

    /**
     * Three data directories, each built from two text keys and a folder name. getDataDirectories
     * reports them, and PrombeDataSetSettings binds its raw, processed and phantom selectors to
     * them.
     */
    public static final DataDirectory RAW_DIR = new DataDirectory(new TextKey("MainPrombeRawDir"),
            new TextKey("PrombeRawDir"), "PrombeRaw");
    public static final DataDirectory PROCESSED_DIR = new DataDirectory(new TextKey("MainPrombeProcessedDir"),
            new TextKey("PrombeProcessedDir"), "PrombeProcessed");
    public static final DataDirectory PHANTOM_DIR = new DataDirectory(new TextKey("MainPrombePhantomDir"),
            new TextKey("PrombePhantomDir"), "PrombePhantom");

    /**
     * The plugin's own engine, separate from the LsssCore passed to the constructor. That core
     * goes to the base class, and getEngineServices reads it back through getCore.
     */
    private final PrombeEngine engine;

    PrombePlugin(PrombeFeatureService service, LsssCore engine) {
        super(service, engine);
        // PrombeEngine receives this plugin while the constructor is still running. The parameter
        // named engine is the LsssCore, not this field.
        this.engine = new PrombeEngine(this);
    }

    public IconSource getStyle() {
        return ProbeResources.ICON;
    }

    public void registerModules(ModuleRegistry registry) {
        // Analysis modules are placed by id: 2D goes before FrequencyResponseModule, 3D after 2D,
        // and interpretation after 3D. They therefore appear as 2D, 3D, interpretation, all ahead
        // of FrequencyResponseModule. Renaming a key id breaks the later anchors that refer to it.
        registry.modules(ModuleType.ANALYSIS)
                .addAt(new ModuleInfo(this, new TextKey("Prombe2DModule", "Prombe 2D"), false), PingTool::new, Placement.BEFORE, "FrequencyResponseModule")
                .addAt(new ModuleInfo(this, new TextKey("Prombe3DModule", "Prombe 3D"), false), SurveyLayer::new, Placement.AFTER, "Prombe2DModule")
                .addAt(new ModuleInfo(this, new TextKey("PrombeInterpretationModule", "Prombe interpretation"), false), SchoolViewPlugin::new, Placement.AFTER, "Prombe3DModule");
        // Echogram and numerical modules are appended with plain add, without an anchor.
        registry.modules(ModuleType.ECHOGRAM)
                .add(new ModuleInfo(this, new TextKey("PrombePhantomEchogramModule", "Prombe phantom echogram"), false), SchoolPage::new);
        registry.modules(ModuleType.NUMERICAL)
                .add(new ModuleInfo(this, new TextKey("PrombeNumericalViewModule", "Prombe numerical view"), false), PrombeNumericalView::new);
        // The data marker is anchored after PingMarkerOverlay, the selected ping after the data
        // marker, and the school marker before it. That stretch then reads school marker, data
        // marker, selected ping, and both other entries depend on the data marker's id.
        registry.overlays(EchogramModule.class)
                .addAt(new ModuleInfo(this, new TextKey("PrombeDataMarkerEchogramOverlay", "Prombe data marker")), BlindZoneLayer::new, Placement.AFTER, "PingMarkerOverlay")
                .addAt(new ModuleInfo(this, new TextKey("PrombeSelectedPingEchogramOverlay", "Prombe selected ping")), PingPositionLayer::new, Placement.AFTER, "PrombeDataMarkerEchogramOverlay")
                .addAt(new ModuleInfo(this, new TextKey("PrombeSchoolMarkerEchogramOverlay", "Prombe school marker")), SchoolLayer::new, Placement.BEFORE, "PrombeDataMarkerEchogramOverlay");
        // Map overlays form a chain after SurveyLineOverlay: survey line, then school marker, then
        // selected ping, each anchored on the previous id.
        registry.overlays(MapModule.class)
                .addAt(new ModuleInfo(this, new TextKey("PrombeSurveyLineMapOverlay", "Prombe survey line")), SurveyLineMapOverlay::new, Placement.AFTER, "SurveyLineOverlay")
                .addAt(new ModuleInfo(this, new TextKey("PrombeSchoolMarkerMapOverlay", "Prombe school marker")), SchoolMarkerMapOverlay::new, Placement.AFTER, "PrombeSurveyLineMapOverlay")
                .addAt(new ModuleInfo(this, new TextKey("PrombeSelectedPingMapOverlay", "Prombe selected ping")), SelectedPingMapOverlay::new, Placement.AFTER, "PrombeSchoolMarkerMapOverlay");
        // School page overlays are appended in the listed order. The grid and selected ping
        // entries use chart panels rather than overlay classes.
        registry.overlays(SchoolPage.class)
                .add(new ModuleInfo(this, new TextKey("PrombeEchogramImagePhantomOverlay", "Echogram image")), EchogramImageOverlay::new)
                .add(new ModuleInfo(this, new TextKey("PrombeZoomPhantomOverlay", "Zoom")), ZoomOverlay::new)
                .add(new ModuleInfo(this, new TextKey("PrombeGoToPhantomOverlay", "Go to location")), GoToOverlay::new)
                .add(new ModuleInfo(this, new TextKey("PrombeChannelInfoPhantomOverlay", "Channel info")), ChannelInfoOverlay::new)
                .add(new ModuleInfo(this, new TextKey("PrombeFileMarkerPhantomOverlay", "File markers")), FileMarkerOverlay::new)
                .add(new ModuleInfo(this, new TextKey("PrombeDepthMarkerPhantomOverlay", "Depth markers")), DepthMarkerOverlay::new)
                .add(new ModuleInfo(this, new TextKey("PrombeGridPhantomOverlay", "Grid")), DepthSeriesPanel::new)
                .add(new ModuleInfo(this, new TextKey("PrombeSelectedPingPhantomOverlay", "Selected ping")), PingPositionPanel::new)
                .add(new ModuleInfo(this, new TextKey("PrombeMousePositionPhantomOverlay", "Mouse position")), MousePositionOverlay::new);
    }

    /**
     * Each call returns a new immutable one-element list holding a fresh SchoolExportTask bound to
     * the core.
     */
    public List<EngineService> getEngineServices() {
        LsssCore engine = getCore();
        return Collections.singletonList(new SchoolExportTask(engine));
    }

    /**
     * Each call returns a new PrombeDatabase for the given report settings; the plugin keeps no
     * reference to it.
     */
    public DatabaseConnection createDatabase(ReportSettings settings) {
        return new PrombeDatabase(settings);
    }

    @Override
    public WorkFileStore getWorkFileStore() {
        // The work file store is the engine's own.
        return engine.getWorkFileStore();
    }

    public void addMenuItems(ToolBarBuilder menu) {
        // The toolbar button comes from the engine's settings object, the same object registered
        // as a settings handler in registerEngineHandlers.
        engine.getSettings().addToolBarButton(menu);
    }

    public void shutdownEngine() {
        engine.start();
    }

    /**
     * Fixed-size list in the order raw, processed, phantom; Arrays.asList rejects add and remove.
     */
    public Collection<DataDirectory> getDataDirectories() {
        return Arrays.asList(RAW_DIR, PROCESSED_DIR, PHANTOM_DIR);
    }

    /**
     * Registers one config file service named Prombe, whose format comes from PrombeConfigFiles.
     */
    public void registerConfigFileService(ConfigFileRegistry registry) {
        registry.getServices().add(new ConfigFileService(this,
                new TextKey("PrombeConfigFileService", "Prombe"),
                no.torteno.prombe.core.config.PrombeConfigFiles.FORMAT));
    }

    /**
     * Hands the engine's settings, preprocessing and data-source objects to the host's three
     * handler lists.
     */
    public void registerEngineHandlers(EngineHandlers handlers) {
        handlers.getSettingsHandlers().add(engine.getSettings());
        handlers.getPreprocessingHandlers().add(engine.getPreprocessing());
        handlers.getDataSourceHandlers().add(engine.getDataSource());
    }

    public TableView getDefaultView() {
        return engine.getTables();
    }

    public PrombeEngine getEngine() {
        // Always the instance created in the constructor, since the field is final.
        return engine;
    }
}
