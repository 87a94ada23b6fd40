/*
 * Connects PROFOS to the host application: ProfosFeatureService constructs it, and the host then
 * asks it for display modules and overlays, engine features, directory descriptors, preprocessing
 * and display-tree entries, and a work-file handler. A single ProfosSession is created with the
 * plugin and never replaced. The display-tree entries, the work-file handler, release and
 * getProfosData all go through that one session. createDisplayModules only declares modules and
 * overlays as constructor references, each with a default state and usually a position relative to
 * a named neighbour, and instantiates none of them itself.
 */
package no.torteno.profos.plugin;

import java.util.List;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.core.engine.EngineModule;
import no.torteno.lsss.config.tree.data.ConfigurationEntry;
import no.torteno.lsss.app.core.data.DirectoryDescriptor;
import no.torteno.lsss.config.tree.data.PreprocessingTree;
import no.torteno.lsss.config.tree.display.DisplayTree;
import no.torteno.lsss.modules.DefaultState;
import no.torteno.lsss.echogram.OverlayRegistry;
import no.torteno.lsss.gui.ModuleCategory;
import no.torteno.lsss.echogram.Placement;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.plugins.WorkFileHandler;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.core.ProfosSession;
import no.torteno.profos.core.ProfosWorkFiles;
import no.torteno.profos.chart.ProfosChartView;
import no.torteno.echogram.layer.LayerSet;
import no.torteno.echogram.overlay.ObjectPickTool;
import no.torteno.echogram.overlay.PointSelectTool;
import no.torteno.echogram.overlay.PrimaryTargetLayer;
import no.torteno.echogram.overlay.RangeTool;
import no.torteno.echogram.overlay.RingTargetLayer;
import no.torteno.echogram.overlay.ScatterLayer;
import no.torteno.echogram.overlay.SecondaryTargetLayer;
import no.torteno.echogram.overlay.TrackLayer;
import no.torteno.echogram.pinginfo.PingInfo;
import no.torteno.b.c.d.e.editor.SchoolEditor;
import no.torteno.b.c.d.e.info.OmniTool;
import no.torteno.profos.view.BeamTrackLayer;
import no.torteno.profos.view.BottomDetectionLayer;
import no.torteno.profos.view.DepthLineLayer;
import no.torteno.profos.view.PingPositionLayer;
import no.torteno.profos.view.SeabedLineLayer;
import no.torteno.profos.plugin.help.ProfosHelp;
import no.torteno.profos.export.SampleDataExporter;
import no.torteno.tools.help.HelpTopic;
import no.torteno.tools.param.ParameterName;

/**
 * @see no.torteno.profos.plugin.ProfosFeatureService
 */
public final class ProfosPlugin extends Plugin {

    /**
     * Static, so every plugin instance hands the host the same descriptor; it pairs two parameter
     * names with the label Profos, and getDescriptors is the only place here that returns it.
     */
    public static final DirectoryDescriptor profosDescriptor = new DirectoryDescriptor(
            new ParameterName("MainProfosDir"),
            new ParameterName("ProfosDir"),
            "Profos");

    /**
     * Created during construction with the plugin itself passed in, and final. registerDisplays,
     * createService, release and getProfosData therefore all work on this same session object.
     */
    private final ProfosSession profosData = new ProfosSession(this);

    /**
     * Package-private; in the shown code only ProfosFeatureService.createPlugin calls it, and only
     * after that service's license check has passed.
     */
    ProfosPlugin(ProfosFeatureService service, LsssContext context) {
        super(service, context);
    }

    /**
     * @see no.torteno.profos.plugin.help.ProfosHelp
     */
    @Override
    public HelpTopic getHelp() {
        // The topic is a shared constant, so every plugin instance reports the same help.
        return ProfosHelp.TOPIC;
    }

    /**
     * Every entry is given as a constructor reference, so nothing is instantiated while the
     * registry is being filled; the caller receives declarations only.
     */
    public OverlayRegistry createDisplayModules() {
        // Entries form four groups: view modules and one numeric module by ModuleCategory, then
        // overlays keyed by the view class they draw on, EchogramView or MapModule. Every module
        // starts enabled and every overlay disabled. Placement anchors an entry before or after
        // another entry by name, and most PROFOS entries anchor on the one registered just before
        // them; for example, the echogram chain runs omni slice, then ping marker, target track
        // and school track, each after the previous. A name is also the anchor string other
        // entries use, so renaming one means changing those strings too.
        OverlayRegistry builder = new OverlayRegistry();
        // view modules
        builder.category(ModuleCategory.VIEW)
                .register(
                        new ParameterName("ProfosOmniDisplayModule", "PROFOS omni"),
                        "Displays horizontal sonar data",
                        DefaultState.ENABLED,
                        OmniTool::new,
                        Placement.BEFORE,
                        "FrequencyResponseModule"
                )
                .register(
                        new ParameterName("ProfosVerticalDisplayModule", "PROFOS vertical"),
                        "Displays vertical sonar data",
                        DefaultState.ENABLED,
                        SchoolEditor::new,
                        Placement.AFTER,
                        "ProfosOmniDisplayModule"
                )
                .register(
                        new ParameterName("ProfosInterpretationModule", "PROFOS interpretation"),
                        "For assigning acoustic categories to PROFOS schools",
                        DefaultState.ENABLED,
                        LayerSet::new,
                        Placement.BEFORE,
                        "FrequencyResponseModule"
                )
                .register(
                        new ParameterName("ProfosTrendModule", "PROFOS trend"),
                        "Displays the range dependent trend for the current PROFOS ping",
                        DefaultState.ENABLED,
                        ProfosChartView::new,
                        Placement.BEFORE,
                        "FrequencyResponseModule"
                )
        ;

        // info
        builder.category(ModuleCategory.NUMERIC)
                .register(
                        new ParameterName("ProfosNumericalViewModule", "PROFOS numerical view"),
                        "Displays information about the currently displayed horizontal ping",
                        DefaultState.ENABLED,
                        PingInfo::new
                );

        // echogram overlays
        builder.overlays(EchogramView.class)
                .register(
                        new ParameterName("ProfosDataMarkerEchogramOverlay", "PROFOS data marker"),
                        "Displays where PROFOS data are available",
                        DefaultState.DISABLED,
                        DepthLineLayer::new,
                        Placement.AFTER,
                        "PingMarkerOverlay"
                )
                .register(
                        new ParameterName("ProfosOmniSliceEchogramOverlay", "PROFOS omni slice marker"),
                        "Displays the depth profile of the current PROFOS ping",
                        DefaultState.DISABLED,
                        SeabedLineLayer::new,
                        Placement.BEFORE,
                        "MapPositionOverlay"
                )
                .register(
                        new ParameterName("ProfosPingMarkerEchogramOverlay", "PROFOS ping marker"),
                        "Displays the location of the current PROFOS ping",
                        DefaultState.DISABLED,
                        PingPositionLayer::new,
                        Placement.AFTER,
                        "ProfosOmniSliceEchogramOverlay"
                )
                .register(
                        new ParameterName("ProfosTargetTrackEchogramOverlay",
                                "PROFOS target track"),
                        "Displays the accumulation of all target positions",
                        DefaultState.DISABLED,
                        BottomDetectionLayer::new,
                        Placement.AFTER,
                        "ProfosPingMarkerEchogramOverlay"
                )
                .register(
                        new ParameterName("ProfosSchoolTrackEchogramOverlay",
                                "PROFOS school track"),
                        "Displays the center points for the school for each ping",
                        DefaultState.DISABLED,
                        BeamTrackLayer::new,
                        Placement.AFTER,
                        "ProfosTargetTrackEchogramOverlay"
                )
        ;

        // map overlays
        builder.overlays(MapModule.class)
                .register(
                        new ParameterName("ProfosSurveyLineMapOverlay", "PROFOS survey line"),
                        "Displays the ship track for the PROFOS data",
                        DefaultState.DISABLED,
                        ObjectPickTool::new,
                        Placement.AFTER,
                        "SurveyLineOverlay"
                )
                .register(
                        new ParameterName("ProfosSamplingRangeMapOverlay", "PROFOS sampling range"),
                        "Displays the sampling range as thin lines on both sides of the thicker survey line",
                        DefaultState.DISABLED,
                        RangeTool::new,
                        Placement.AFTER,
                        "ProfosSurveyLineMapOverlay"
                )
                .register(
                        new ParameterName("ProfosTargetTrackMapOverlay", "PROFOS target track"),
                        "Displays the accumulation of target positions",
                        DefaultState.DISABLED,
                        RingTargetLayer::new,
                        Placement.BEFORE,
                        "EchogramPositionOverlay"
                )
                .register(
                        new ParameterName("ProfosSchoolBoxMapOverlay", "PROFOS omni school bounding box"),
                        "Displays the bounding box for the school on all pings",
                        DefaultState.DISABLED,
                        PrimaryTargetLayer::new,
                        Placement.AFTER,
                        "ProfosTargetTrackMapOverlay"
                )
                .register(
                        new ParameterName("ProfosSchoolDirectionMapOverlay", "PROFOS omni school direction"),
                        "Displays the school motion",
                        DefaultState.DISABLED,
                        TrackLayer::new,
                        Placement.AFTER,
                        "ProfosSchoolBoxMapOverlay"
                )
                .register(
                        new ParameterName("ProfosSchoolTrackMapOverlay", "PROFOS omni school track"),
                        "Displays the center points for the school for each ping",
                        DefaultState.DISABLED,
                        ScatterLayer::new,
                        Placement.AFTER,
                        "ProfosSchoolDirectionMapOverlay"
                )
                .register(
                        new ParameterName("ProfosVerticalSchoolBoxMapOverlay", "PROFOS vertical school bounding box"),
                        "Displays the bounding box for the school on all pings",
                        DefaultState.DISABLED,
                        SecondaryTargetLayer::new,
                        Placement.AFTER,
                        "ProfosSchoolTrackMapOverlay"
                )
                .register(
                        new ParameterName("ProfosPingMarkerMapOverlay", "PROFOS ping marker"),
                        "Displays the location of the current PROFOS ping",
                        DefaultState.DISABLED,
                        PointSelectTool::new,
                        Placement.AFTER,
                        "ProfosVerticalSchoolBoxMapOverlay"
                )
        ;
        return builder;
    }

    /**
     * A one-element immutable list; the exporter is given this plugin rather than the session, so
     * it reaches the session through the plugin.
     */
    public List<EngineModule> createFeatures() {
        return List.of(new SampleDataExporter(this));
    }

    /**
     * An immutable list holding only the shared static descriptor, so the host sees exactly one
     * PROFOS directory setting from this plugin.
     */
    public List<DirectoryDescriptor> getDescriptors() {
        return List.of(profosDescriptor);
    }

    /**
     * Release does not discard the session; it only calls refreshIndex on it. The field is final,
     * so the same session stays referenced afterwards.
     */
    public void release() {
        this.profosData.refreshIndex();
    }

    /**
     * Each call appends a new entry with its own freshly constructed settings object, so calling
     * it twice adds two entries.
     */
    public void registerPreprocessing(PreprocessingTree parent) {
        // The preprocessing configuration is registered under this identifier and starts from the
        // default transducer settings.
        parent.getEntries().add(new ConfigurationEntry(this, new ParameterName("ProfosAppPreprocessingConf", "PROFOS"),
                new ProfosTransducerSettings()));
    }

    public void registerDisplays(DisplayTree parent) {
        // Both tree entries come from the same session as getProfosData and createService, so the
        // display tree and the work-file handler are backed by one session.
        parent.getDataEntries().add(this.profosData.getDataPlugin());
        parent.getPreprocessingEntries().add(this.profosData.getPreprocessing());
    }

    /**
     * Returns the live session rather than a copy; callers see and change the same object that the
     * displays and work files use.
     */
    public ProfosSession getProfosData() {
        return this.profosData;
    }

    @Override
    public WorkFileHandler createService() {
        // Each call builds a new ProfosWorkFiles, but every one of them wraps the single session
        // held by this plugin.
        return new ProfosWorkFiles(this.profosData);
    }
}
