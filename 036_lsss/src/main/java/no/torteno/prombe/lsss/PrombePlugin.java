/*
 * Connects the feature to the host application. After the feature service constructs it, the host
 * asks it for user-interface modules and overlays, engine features, data directories, a database,
 * preprocessing settings and survey stores. Most runtime behaviour is handed to one PrombeEngine
 * created with the plugin, so plugin info, engine start-up, the survey store configurations and
 * the database configuration all come from that single instance. buildModules only declares
 * factories and their relative placement; the registry builds the components later. The three
 * static DataDirectory constants are shared with the data-file configuration, which hands them to
 * its directory choosers.
 */
package no.torteno.prombe.lsss;

import java.util.List;

import no.torteno.lsss.LsssApplication;
import no.torteno.lsss.core.config.application.ApplicationConfiguration;
import no.torteno.lsss.core.config.application.DataDirectory;
import no.torteno.lsss.core.config.application.PreprocessingConfiguration;
import no.torteno.lsss.core.config.survey.SurveyConfiguration;
import no.torteno.lsss.core.engine.EngineFeature;
import no.torteno.lsss.database.PluginDatabase;
import no.torteno.lsss.database.reports.ReportContext;
import no.torteno.lsss.modules.ComponentKind;
import no.torteno.lsss.modules.ModuleArea;
import no.torteno.lsss.modules.ModuleRegistry;
import no.torteno.lsss.modules.Placement;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.phantom.echogram.view.overlays.PhantomChannelInfoOverlay;
import no.torteno.lsss.phantom.echogram.view.overlays.PhantomDepthMarkerOverlay;
import no.torteno.lsss.phantom.echogram.view.overlays.PhantomFileMarkerOverlay;
import no.torteno.lsss.phantom.echogram.view.overlays.PhantomImageOverlay;
import no.torteno.lsss.phantom.echogram.view.overlays.PhantomMousePositionOverlay;
import no.torteno.lsss.phantom.echogram.view.overlays.PhantomSelectionOverlay;
import no.torteno.lsss.phantom.echogram.view.overlays.PhantomZoomOverlay;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.plugins.PluginInfo;
import no.torteno.prombe.common.preprocessing.PrombePreprocessing;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.database.store.PrombeDatabase;
import no.torteno.prombe.lsss.engine.school.PrombeEngineFeature;
import no.torteno.prombe.lsss.gui.colorbar.PrombeColorbarModule;
import no.torteno.prombe.lsss.gui.echogram.PrombeDataMarkerOverlay;
import no.torteno.prombe.lsss.gui.echogram.PrombeGridOverlay;
import no.torteno.prombe.lsss.gui.echogram.PrombeSchoolMarkerOverlay;
import no.torteno.prombe.lsss.gui.echogram.PrombeSelectedPingOverlay;
import no.torteno.prombe.lsss.gui.interpretation.PrombeInterpretationModule;
import no.torteno.prombe.lsss.gui.map.PrombeSchoolMarkerMapOverlay;
import no.torteno.prombe.lsss.gui.map.PrombeSelectedPingMapOverlay;
import no.torteno.prombe.lsss.gui.map.PrombeSurveyLineMapOverlay;
import no.torteno.prombe.lsss.gui.numerical.PrombeNumericalViewModule;
import no.torteno.prombe.lsss.gui.phantom.PrombePhantomEchogramModule;
import no.torteno.prombe.lsss.gui.phantom.overlays.PrombeExclusionPhantomOverlay;
import no.torteno.prombe.lsss.gui.phantom.overlays.PrombeGridPhantomOverlay;
import no.torteno.prombe.lsss.gui.phantom.overlays.PrombeSchoolMarkerPhantomOverlay;
import no.torteno.prombe.lsss.gui.phantom.overlays.PrombeSelectedPingPhantomOverlay;
import no.torteno.prombe.lsss.pingview.PingLayer;
import no.torteno.prombe.lsss.gui.view3d.PrombeThreeDModule;
import no.torteno.prombe.lsss.help.PrombeHelp;
import no.torteno.tools.database.DatabaseConfiguration;
import no.torteno.tools.help.HelpTopic;
import no.torteno.tools.parameter.Identifier;

public class PrombePlugin extends Plugin
{
    /**
     * Each DataDirectory pairs two identifiers with a default folder name. These constants are
     * public and static so PrombeDataFiles can pass them to its raw, processed and phantom
     * choosers, and getDataDirectories reports these same three instances.
     */
    public static final DataDirectory rawDirectory = new DataDirectory(new Identifier(
            "MainPrombeRawDir"),
            new Identifier("PrombeRawDir"), "PrombeRaw");

    public static final DataDirectory processedDirectory = new DataDirectory(new Identifier(
            "MainPrombeProcessedDir"),
            new Identifier("PrombeProcessedDir"), "PrombeProcessed");
    public static final DataDirectory phantomDirectory = new DataDirectory(new Identifier(
            "MainPrombePhantomDir"),
            new Identifier("PrombePhantomDir"), "PrombePhantom");

    /**
     * There is one engine per plugin. getPluginInfo, startEngine, registerStores,
     * getDatabaseConfig and getEngine all go through this field, so whatever start() sets up is
     * reached through the same object.
     */
    private final PrombeEngine engine = new PrombeEngine(this);

    /**
     * The constructor is package-private, so only code in this package can create the plugin, such
     * as PrombeFeatureService.createPlugin after its license check.
     */
    PrombePlugin(PrombeFeatureService featureService, LsssApplication lssss)
    {
        super(featureService, lssss);
    }

    @Override
    public HelpTopic helpTopic()
    {
        return PrombeHelp.TOPIC;
    }

    @Override
    public ModuleRegistry<?> buildModules()
    {
        // Each registry entry has an identifier (key plus display name), a description, a
        // component kind and a constructor reference. Nothing is instantiated here; the registry
        // calls the factories when it needs them.
        ModuleRegistry<?> modules = new ModuleRegistry<>(this);
        // The colorbar module uses plain add with no anchor, so its position is whatever the
        // registry gives by default.
        modules.inArea(ModuleArea.COLORBAR)
                .add(new Identifier("PrombeColorBarModule",
                        "PROMBE colorbar"),
                        "The PROMBE colorbar", ComponentKind.MODULE,
                        PrombeColorbarModule::new);
        // Placements in this chain are anchored by key strings. The 2D module goes before
        // "FrequencyResponseModule", 3D goes after "Prombe2DModule", and interpretation goes after
        // "Prombe3DModule". If a key in an Identifier is renamed, every placement string that
        // refers to it must change too.
        modules.inArea(ModuleArea.VIEWS)
                .addRelative(new Identifier("Prombe2DModule", "PROMBE 2D"),
                        "Displays a single ping as a 2D image",
                        ComponentKind.MODULE, PingLayer::new, Placement.BEFORE,
                        "FrequencyResponseModule")
                .addRelative(new Identifier("Prombe3DModule", "PROMBE 3D"),
                        "Displays multiple pings in 3D", ComponentKind.MODULE,
                        PrombeThreeDModule::new,
                        Placement.AFTER, "Prombe2DModule")
                .addRelative(new Identifier("PrombeInterpretationModule",
                        "PROMBE interpretation"),
                        "For interpreting PROMBE schools",
                        ComponentKind.MODULE,
                        PrombeInterpretationModule::new,
                        Placement.AFTER, "Prombe3DModule");
        // This module's class is also the key used further down to attach the phantom overlays, so
        // it must be registered for those overlays to have a host.
        modules.inArea(ModuleArea.ECHOGRAMS)
                .add(new Identifier("PrombePhantomEchogramModule",
                        "PROMBE phantom echogram"),
                        "Displays phantom echograms generated from PROMBE data",
                        ComponentKind.MODULE,
                        PrombePhantomEchogramModule::new);
        // Shows values for the selected beam of the selected ping, as its description states; it
        // goes into the INFORMATION area with no anchor.
        modules.inArea(ModuleArea.INFORMATION)
                .add(new Identifier("PrombeNumericalViewModule",
                        "PROMBE numerical view"),
                        "Displays information about the currently selected beam in the currently "
                                + "selected PROMBE ping",
                        ComponentKind.MODULE,
                        PrombeNumericalViewModule::new);
        // Echogram overlays are ordered around two anchors. The data marker goes after the host's
        // "PingMarkerOverlay". The selected-ping overlay goes after the data marker. The school
        // marker and grid overlays both go before the data marker, so their order relative to each
        // other depends on how the registry resolves two BEFORE placements on the same anchor.
        modules.overlaysFor(EchogramModule.class)
                .addRelative(new Identifier(
                        "PrombeDataMarkerEchogramOverlay",
                        "PROMBE data marker"),
                        "Displays where PROMBE data are available",
                        ComponentKind.OVERLAY,
                        PrombeDataMarkerOverlay::new,
                        Placement.AFTER, "PingMarkerOverlay")
                .addRelative(new Identifier(
                        "PrombeSelectedPingEchogramOverlay",
                        "PROMBE selected ping"),
                        "Displays the location of the currently selected PROMBE ping",
                        ComponentKind.OVERLAY,
                        PrombeSelectedPingOverlay::new,
                        Placement.AFTER, "PrombeDataMarkerEchogramOverlay")
                .addRelative(new Identifier(
                        "PrombeSchoolMarkerEchogramOverlay",
                        "PROMBE school marker"),
                        "Displays outlines of the PROMBE schools",
                        ComponentKind.OVERLAY,
                        PrombeSchoolMarkerOverlay::new,
                        Placement.BEFORE,
                        "PrombeDataMarkerEchogramOverlay")
                .addRelative(new Identifier("PrombeGridEchogramOverlay",
                        "PROMBE grid"),
                        "Displays the grid that will be stored to the database",
                        ComponentKind.OVERLAY,
                        PrombeGridOverlay::new,
                        Placement.BEFORE,
                        "PrombeDataMarkerEchogramOverlay");
        // Map overlays form a straight chain. The survey line goes after the host's
        // "SurveyLineOverlay", the school marker after the survey line, and the selected ping
        // after the school marker. Each link names the previous key.
        modules.overlaysFor(MapModule.class)
                .addRelative(new Identifier("PrombeSurveyLineMapOverlay",
                        "PROMBE survey line"),
                        "Displays the ship track for the PROMBE data",
                        ComponentKind.OVERLAY,
                        PrombeSurveyLineMapOverlay::new,
                        Placement.AFTER, "SurveyLineOverlay")
                .addRelative(new Identifier(
                        "PrombeSchoolMarkerMapOverlay",
                        "PROMBE school marker"),
                        "Displays outlines of the PROMBE schools",
                        ComponentKind.OVERLAY,
                        PrombeSchoolMarkerMapOverlay::new,
                        Placement.AFTER,
                        "PrombeSurveyLineMapOverlay")
                .addRelative(new Identifier(
                        "PrombeSelectedPingMapOverlay",
                        "PROMBE selected ping"),
                        "Displays the location of the currently selected PROMBE ping",
                        ComponentKind.OVERLAY,
                        PrombeSelectedPingMapOverlay::new,
                        Placement.AFTER,
                        "PrombeSchoolMarkerMapOverlay");
        // All phantom echogram overlays use plain add with no anchors, so the call order is the
        // only ordering given. Seven of these entries reuse the generic Phantom* overlay classes;
        // the other four are plugin-specific classes for grid, exclusion, school marker and
        // selected ping.
        modules.overlaysFor(PrombePhantomEchogramModule.class)
                .add(new Identifier(
                        "PrombeEchogramImagePhantomOverlay",
                        "Echogram image"),
                        "Displays the phantom echogram image",
                        ComponentKind.OVERLAY, PhantomImageOverlay::new)
                .add(new Identifier("PrombeZoomPhantomOverlay",
                        "Zoom"),
                        "For zooming the phantom echogram",
                        ComponentKind.OVERLAY, PhantomZoomOverlay::new)
                .add(new Identifier(
                        "PrombeSelectionPhantomOverlay",
                        "Selection"),
                        "For drawing a selection rectangle",
                        ComponentKind.OVERLAY, PhantomSelectionOverlay::new)
                .add(new Identifier(
                        "PrombeChannelInfoPhantomOverlay",
                        "Channel info"),
                        "Displays the currently selected phantom data channel description",
                        ComponentKind.OVERLAY, PhantomChannelInfoOverlay::new)
                .add(new Identifier(
                        "PrombeFileMarkerPhantomOverlay",
                        "File markers"),
                        "Displays markers at the start of each data file at the bottom of the "
                                + "echogram",
                        ComponentKind.OVERLAY,
                        PhantomFileMarkerOverlay::new)
                .add(new Identifier(
                        "PrombeDepthMarkerPhantomOverlay",
                        "Depth markers"),
                        "Displays lines at constant depth",
                        ComponentKind.OVERLAY, PhantomDepthMarkerOverlay::new)
                .add(new Identifier("PrombeGridPhantomOverlay",
                        "Grid"),
                        "Displays what is stored to or deleted from the database",
                        ComponentKind.OVERLAY,
                        PrombeGridPhantomOverlay::new)
                .add(new Identifier(
                        "PrombeExclusionPhantomOverlay",
                        "Exclusion"),
                        "Displays PROMBE pings that have been excluded",
                        ComponentKind.OVERLAY,
                        PrombeExclusionPhantomOverlay::new)
                .add(new Identifier(
                        "PrombeSchoolMarkerPhantomOverlay",
                        "School marker"),
                        "Displays outlines of the PROMBE schools",
                        ComponentKind.OVERLAY,
                        PrombeSchoolMarkerPhantomOverlay::new)
                .add(new Identifier(
                        "PrombeSelectedPingPhantomOverlay",
                        "Selected ping"),
                        "Displays the location of the currently selected PROMBE ping",
                        ComponentKind.OVERLAY,
                        PrombeSelectedPingPhantomOverlay::new)
                .add(new Identifier(
                        "PrombeMousePositionPhantomOverlay",
                        "Mouse position"),
                        "Displays the mouse position", ComponentKind.OVERLAY,
                        PhantomMousePositionOverlay::new);
        return modules;
    }

    @Override
    public List<EngineFeature> createEngineFeatures()
    {
        // Exactly one engine feature is returned, in an unmodifiable list, and it is built fresh
        // on each call with this plugin as its owner.
        return List.of(new PrombeEngineFeature(this));
    }

    @Override
    public List<DataDirectory> getDataDirectories()
    {
        // The list order is raw, processed, phantom, and the list is unmodifiable, so the host
        // cannot add to it.
        return List.of(rawDirectory, processedDirectory,
                phantomDirectory);
    }

    @Override
    public PluginDatabase createDatabase(
            ReportContext reports)
    {
        // A new database is created on each call; the report context is passed straight to it.
        return new PrombeDatabase(reports);
    }

    @Override
    public PluginInfo getPluginInfo()
    {
        // Plugin info is owned by the engine. PrombeDataFiles.loadWorkFiles reaches it through
        // this method to load work files in the background.
        return engine.getPluginInfo();
    }

    @Override
    public void startEngine()
    {
        // The plugin only forwards to the engine; the host decides when start-up happens.
        engine.start();
    }

    @Override
    public void registerPreprocessing(ApplicationConfiguration registry)
    {
        // Adds one application-level preprocessing entry that binds this plugin to the shared
        // PrombePreprocessing.SETTINGS under its own identifier.
        registry.getPreprocessingConfigurations().add(new PreprocessingConfiguration(this,
                new Identifier("PrombeAppPreprocessingConf",
                        "PROMBE"), PrombePreprocessing.SETTINGS));
    }

    @Override
    public void registerStores(SurveyConfiguration registry)
    {
        // The survey registry receives the data-file, grid and interpretation configurations from
        // the engine's getters, so survey settings and the engine are wired through the same
        // accessors.
        registry.getDataFileConfigurations().add(engine.getDataFileConfiguration());
        registry.getGridConfigurations().add(engine.getGridConfiguration());
        registry.getInterpretationConfigurations().add(engine.getInterpretationConfiguration());
    }

    @Override
    public DatabaseConfiguration getDatabaseConfig()
    {
        return engine.getDatabaseConfiguration();
    }

    /**
     * PrombeDataFiles casts its plugin to this class and calls this getter to read the engine's
     * parameters.
     */
    public PrombeEngine getEngine()
    {
        return engine;
    }
}
