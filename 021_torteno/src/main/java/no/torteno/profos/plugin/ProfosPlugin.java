/*
 * Plugs the sonar feature into a host application by answering its registration callbacks. One
 * ProfosContext, created in the constructor and bound to this plugin, backs the analysis settings,
 * the preprocessing settings and the work files, and shutdown asks it to refresh its time series.
 * Modules and overlays are registered as factories that receive this plugin. Each has a placement
 * relative to a named entry, so the final order depends on those anchor ids being present.
 */
package no.torteno.profos.plugin;

import java.util.List;

import no.torteno.lsss.Lsss;
import no.torteno.lsss.core.configuration.analysis.AnalysisConfiguration;
import no.torteno.lsss.core.configuration.general.DirectoryConfig;
import no.torteno.lsss.core.configuration.general.GeneralConfiguration;
import no.torteno.lsss.core.configuration.general.PreprocessingConfig;
import no.torteno.lsss.core.extensions.Extension;
import no.torteno.lsss.gui.Kind;
import no.torteno.lsss.gui.ModuleArea;
import no.torteno.lsss.gui.ModuleRegistry;
import no.torteno.lsss.gui.Placement;
import no.torteno.lsss.gui.echogram.EchogramView;
import no.torteno.lsss.gui.map.MapView;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.plugins.WorkFiles;
import no.torteno.profos.core.config.PreprocessingSettings;
import no.torteno.profos.context.ProfosContext;
import no.torteno.profos.context.ProfosWorkFiles;
import no.torteno.profos.plugin.extension.ProfosExtension;
import no.torteno.profos.plugin.help.ProfosHelp;
import no.torteno.profos.plugin.view.display.omni.OmniDisplayModule;
import no.torteno.profos.plugin.view.display.vertical.VerticalDisplayModule;
import no.torteno.profos.plugin.view.echogram.DataMarkerEchogramOverlay;
import no.torteno.profos.plugin.view.echogram.OmniSliceEchogramOverlay;
import no.torteno.profos.plugin.view.echogram.PingMarkerEchogramOverlay;
import no.torteno.profos.plugin.view.echogram.SchoolTrackEchogramOverlay;
import no.torteno.profos.plugin.view.echogram.TargetTrackEchogramOverlay;
import no.torteno.profos.plugin.view.interpretation.InterpretationModule;
import no.torteno.profos.plugin.view.map.PingMarkerMapOverlay;
import no.torteno.profos.plugin.view.map.SamplingRangeMapOverlay;
import no.torteno.profos.plugin.view.map.SchoolBoxMapOverlay;
import no.torteno.profos.plugin.view.map.SchoolDirectionMapOverlay;
import no.torteno.profos.plugin.view.map.SchoolTrackMapOverlay;
import no.torteno.profos.plugin.view.map.SurveyLineMapOverlay;
import no.torteno.profos.plugin.view.map.TargetTrackMapOverlay;
import no.torteno.profos.plugin.view.map.VerticalSchoolBoxMapOverlay;
import no.torteno.profos.plugin.view.numerical.NumericalViewModule;
import no.torteno.profos.plugin.view.trend.TrendModule;
import no.torteno.tools.help.HelpBook;
import no.torteno.tools.naming.Id;

public final class ProfosPlugin extends Plugin {

    /**
     * Directory descriptor with a main and a per-feature directory Id; getDescriptors returns it
     * as the plugin's only directory configuration.
     */
    public static final DirectoryConfig appDescriptor
            = new DirectoryConfig(
                    new Id("MainProfosDir"),
                    new Id("ProfosDir"),
                    "Profos");

    /**
     * Single context for the plugin's lifetime, exposed by getDataService and passed to every
     * work-files instance.
     */
    private final ProfosContext dataService;

    ProfosPlugin(ProfosFeatureService feature, Lsss lsss) {
        super(feature, lsss);
        // Created after the superclass constructor has stored the service and host.
        dataService = new ProfosContext(this);
    }

    @Override
    public HelpBook getHelp() {
        return ProfosHelp.HELP;
    }

    @Override
    public void registerModules(ModuleRegistry registry) {
        // Four center-area modules. Omni, interpretation and trend are each placed before the
        // frequency response module, and vertical is placed after the omni module registered just
        // before it. Each factory builds a new module per call from this plugin and the view the
        // registry supplies.
        registry
                .modules(ModuleArea.CENTER)
                .register(new Id("ProfosOmniDisplayModule",
                        "PROFOS omni"),
                        "Displays horizontal sonar data",
                        Kind.MODULE,
                        view -> new OmniDisplayModule(this, view),
                        Placement.BEFORE,
                        "FrequencyResponseModule")
                .register(new Id("ProfosVerticalDisplayModule",
                        "PROFOS vertical"),
                        "Displays vertical sonar data",
                        Kind.MODULE,
                        view -> new VerticalDisplayModule(this, view),
                        Placement.AFTER,
                        "ProfosOmniDisplayModule")
                .register(new Id("ProfosInterpretationModule",
                        "PROFOS interpretation"),
                        "For assigning acoustic categories to PROFOS schools",
                        Kind.MODULE,
                        view -> new InterpretationModule(this, view),
                        Placement.BEFORE,
                        "FrequencyResponseModule")
                .register(new Id("ProfosTrendModule",
                        "PROFOS trend"),
                        "Displays the range dependent trend for the current PROFOS ping",
                        Kind.MODULE,
                        view -> new TrendModule(this, view),
                        Placement.BEFORE,
                        "FrequencyResponseModule");

        // The numerical view goes in the side area with no placement anchor.
        registry.modules(ModuleArea.SIDE)
                .register(new Id("ProfosNumericalViewModule",
                        "PROFOS numerical view"),
                        "Displays information about the currently displayed horizontal ping",
                        Kind.MODULE,
                        view -> new NumericalViewModule(this, view));

        // Echogram overlays form a chain: the data marker goes after the host's ping marker and
        // the omni slice before the map position overlay. Ping marker, target track and school
        // track then each follow the previous entry in turn.
        registry.overlays(EchogramView.class)
                .register(new Id("ProfosDataMarkerEchogramOverlay",
                        "PROFOS data marker"),
                        "Displays where PROFOS data are available",
                        Kind.OVERLAY,
                        (view, echogram) -> new DataMarkerEchogramOverlay(this, view, echogram),
                        Placement.AFTER,
                        "PingMarkerOverlay")
                .register(new Id("ProfosOmniSliceEchogramOverlay",
                        "PROFOS omni slice marker"),
                        "Displays the depth profile of the current PROFOS ping",
                        Kind.OVERLAY,
                        (view, echogram) -> new OmniSliceEchogramOverlay(this, view, echogram),
                        Placement.BEFORE,
                        "MapPositionOverlay")
                .register(new Id("ProfosPingMarkerEchogramOverlay",
                        "PROFOS ping marker"),
                        "Displays the location of the current PROFOS ping",
                        Kind.OVERLAY,
                        (view, echogram) -> new PingMarkerEchogramOverlay(this, view, echogram),
                        Placement.AFTER,
                        "ProfosOmniSliceEchogramOverlay")
                .register(new Id("ProfosTargetTrackEchogramOverlay",
                        "PROFOS target track"),
                        "Displays the accumulation of all target positions",
                        Kind.OVERLAY,
                        (view, echogram) -> new TargetTrackEchogramOverlay(this, view, echogram),
                        Placement.AFTER,
                        "ProfosPingMarkerEchogramOverlay")
                .register(new Id("ProfosSchoolTrackEchogramOverlay",
                        "PROFOS school track"),
                        "Displays the center points for the school for each ping",
                        Kind.OVERLAY,
                        (view, echogram) -> new SchoolTrackEchogramOverlay(this, view, echogram),
                        Placement.AFTER,
                        "ProfosTargetTrackEchogramOverlay");

        // Map overlays chain from the host's survey line: first survey line, then sampling range.
        // Target track sits before the echogram position overlay, and school box, school
        // direction, school track, vertical school box and ping marker each follow the previous
        // one.
        registry.overlays(MapView.class)
                .register(new Id("ProfosSurveyLineMapOverlay",
                        "PROFOS survey line"),
                        "Displays the ship track for the PROFOS data",
                        Kind.OVERLAY,
                        (view, mapLayer) -> new SurveyLineMapOverlay(this, view, mapLayer),
                        Placement.AFTER,
                        "SurveyLineOverlay")
                .register(new Id("ProfosSamplingRangeMapOverlay",
                        "PROFOS sampling range"),
                        "Displays the sampling range as thin lines on both sides of the thicker survey line",
                        Kind.OVERLAY,
                        (view, mapLayer) -> new SamplingRangeMapOverlay(this, view, mapLayer),
                        Placement.AFTER,
                        "ProfosSurveyLineMapOverlay")
                .register(new Id("ProfosTargetTrackMapOverlay",
                        "PROFOS target track"),
                        "Displays the accumulation of target positions",
                        Kind.OVERLAY,
                        (view, mapLayer) -> new TargetTrackMapOverlay(this, view, mapLayer),
                        Placement.BEFORE,
                        "EchogramPositionOverlay")
                .register(new Id("ProfosSchoolBoxMapOverlay",
                        "PROFOS omni school bounding box"),
                        "Displays the bounding box for the school on all pings",
                        Kind.OVERLAY,
                        (view, mapLayer) -> new SchoolBoxMapOverlay(this, view, mapLayer),
                        Placement.AFTER,
                        "ProfosTargetTrackMapOverlay")
                .register(new Id("ProfosSchoolDirectionMapOverlay",
                        "PROFOS omni school direction"),
                        "Displays the school motion",
                        Kind.OVERLAY,
                        (view, mapLayer) -> new SchoolDirectionMapOverlay(this, view, mapLayer),
                        Placement.AFTER,
                        "ProfosSchoolBoxMapOverlay")
                .register(new Id("ProfosSchoolTrackMapOverlay",
                        "PROFOS omni school track"),
                        "Displays the center points for the school for each ping",
                        Kind.OVERLAY,
                        (view, mapLayer) -> new SchoolTrackMapOverlay(this, view, mapLayer),
                        Placement.AFTER,
                        "ProfosSchoolDirectionMapOverlay")
                .register(new Id("ProfosVerticalSchoolBoxMapOverlay",
                        "PROFOS vertical school bounding box"),
                        "Displays the bounding box for the school on all pings",
                        Kind.OVERLAY,
                        (view, mapLayer) -> new VerticalSchoolBoxMapOverlay(this, view, mapLayer),
                        Placement.AFTER,
                        "ProfosSchoolTrackMapOverlay")
                .register(new Id("ProfosPingMarkerMapOverlay",
                        "PROFOS ping marker"),
                        "Displays the location of the current PROFOS ping",
                        Kind.OVERLAY,
                        (view, mapLayer) -> new PingMarkerMapOverlay(this, view, mapLayer),
                        Placement.AFTER,
                        "ProfosVerticalSchoolBoxMapOverlay");
    }

    @Override
    public List<Extension> getExtensions() {
        return List.of(new ProfosExtension(this));
    }

    @Override
    public List<DirectoryConfig> getDescriptors() {
        return List.of(appDescriptor);
    }

    @Override
    public void shutdown() {
        dataService.refreshTimeSeries();
    }

    @Override
    public void registerPreprocessing(GeneralConfiguration registry) {
        registry.getPreprocessingConfigs().add(new PreprocessingConfig(
                this,
                new Id("ProfosAppPreprocessingConf", "PROFOS"),
                PreprocessingSettings.DEFAULT));
    }

    @Override
    public void registerAnalysis(AnalysisConfiguration analysis) {
        analysis.getAnalysisSettings().add(dataService.getProfosPlugin());
        analysis.getPreprocessingSettings().add(dataService.getPreprocessing());
    }

    /**
     * Gives callers the same context this plugin registers for analysis and work files.
     */
    public ProfosContext getDataService() {
        return dataService;
    }

    @Override
    public WorkFiles createWorkFiles() {
        return new ProfosWorkFiles(dataService);
    }
}
