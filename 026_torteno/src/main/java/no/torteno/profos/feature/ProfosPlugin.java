/*
 * Registers the feature's parts with the host: four display modules, five echogram overlays, eight
 * map overlays, one exporter, one plugin directory, one config file service, and a data source and
 * preprocessor. One module object is created with the plugin and shared by the exporter, the
 * feature provider and the data services, so they all work on the same instance.
 */
package no.torteno.profos.feature;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import no.torteno.lsss.CoreApi;
import no.torteno.lsss.display.ModuleDescriptor;
import no.torteno.lsss.display.ModuleKinds;
import no.torteno.lsss.display.ModuleRegistry;
import no.torteno.lsss.display.Placement;
import no.torteno.lsss.display.echogram.EchogramView;
import no.torteno.lsss.display.map.MapView;
import no.torteno.lsss.plugins.FeatureProvider;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.services.export.Exporter;
import no.torteno.lsss.services.registry.config.ConfigFileService;
import no.torteno.lsss.services.registry.config.ConfigServices;
import no.torteno.lsss.services.registry.config.PluginDirectory;
import no.torteno.lsss.services.registry.data.DataServices;
import no.torteno.profos.branding.ProfosBranding;
import no.torteno.profos.core.transducer.TransducerConfig;
import no.torteno.profos.data.ProfosFilePlugin;
import no.torteno.profos.data.ProfosModule;
import no.torteno.profos.overlay.BottomMarkerLayer;
import no.torteno.profos.overlay.PingMarkerLayer;
import no.torteno.profos.overlay.PositionLayer;
import no.torteno.profos.overlay.SpanLayer;
import no.torteno.profos.overlay.TrackLayer;
import no.torteno.b.c.d.panel.PanelCollection;
import no.torteno.b.c.d.layer.ArrowTool;
import no.torteno.b.c.d.layer.InfoTool;
import no.torteno.b.c.d.layer.PickTool;
import no.torteno.b.c.d.layer.PointTool;
import no.torteno.b.c.d.layer.TargetLayer;
import no.torteno.b.c.d.layer.TrackTool;
import no.torteno.b.c.d.layer.ZoneDashedTool;
import no.torteno.b.c.d.layer.ZoneOutlineTool;
import no.torteno.omni.display.OmniPingView;
import no.torteno.b.c.d.d.school.SchoolView;
import no.torteno.trend.TrendView;
import no.torteno.profos.export.SampleDataExporter;
import no.torteno.tools.swing.icon.PluginIcon;
import no.torteno.tools.text.TextKey;

public class ProfosPlugin extends Plugin {

    /**
     * Static, so every plugin instance reports the same directory descriptor.
     */
    public static final PluginDirectory PLUGIN_INFO = new PluginDirectory(new TextKey("MainProfosDir"), new TextKey("ProfosDir"), "Profos");
    /**
     * Created in the constructor and handed to every service this plugin registers or returns.
     */
    private final ProfosModule feature;

    ProfosPlugin(ProfosFeatureService featureService, CoreApi host) {
        super(featureService, host);
        feature = new ProfosModule(this);
    }

    public PluginIcon getIcon() {
        return ProfosBranding.ICON;
    }

    public void registerDisplayModules(ModuleRegistry registry) {
        // Vertical is placed right after omni by its id; interpretation and trend each go before
        // the host's frequency response module. Only these four descriptors pass false as a third
        // argument.
        registry.forType(ModuleKinds.DISPLAY)
                .add(new ModuleDescriptor(this, new TextKey("ProfosOmniDisplayModule", "Profos omni"), false),
                        OmniPingView::new, Placement.BEFORE, "FrequencyResponseModule")
                .add(new ModuleDescriptor(this, new TextKey("ProfosVerticalDisplayModule", "Profos vertical"), false),
                        SchoolView::new, Placement.AFTER, "ProfosOmniDisplayModule")
                .add(new ModuleDescriptor(this, new TextKey("ProfosInterpretationModule", "Profos interpretation"), false),
                        PanelCollection::new, Placement.BEFORE, "FrequencyResponseModule")
                .add(new ModuleDescriptor(this, new TextKey("ProfosTrendModule", "Profos trend"), false),
                        TrendView::new, Placement.BEFORE, "FrequencyResponseModule");
        // Data marker follows the host's ping marker overlay, and omni slice goes before the
        // host's map position overlay. Ping marker, target track and school track then each follow
        // the entry before them by id, so changing one of these ids means changing the anchor that
        // names it.
        registry.forType(EchogramView.class)
                .add(new ModuleDescriptor(this, new TextKey("ProfosDataMarkerEchogramOverlay", "Profos data marker")),
                        SpanLayer::new, Placement.AFTER, "PingMarkerOverlay")
                .add(new ModuleDescriptor(this, new TextKey("ProfosOmniSliceEchogramOverlay", "Profos omni slice marker")),
                        TrackLayer::new, Placement.BEFORE, "MapPositionOverlay")
                .add(new ModuleDescriptor(this, new TextKey("ProfosPingMarkerEchogramOverlay", "Profos ping marker")),
                        PositionLayer::new, Placement.AFTER, "ProfosOmniSliceEchogramOverlay")
                .add(new ModuleDescriptor(this, new TextKey("ProfosTargetTrackEchogramOverlay", "Profos target track")),
                        BottomMarkerLayer::new, Placement.AFTER, "ProfosPingMarkerEchogramOverlay")
                .add(new ModuleDescriptor(this, new TextKey("ProfosSchoolTrackEchogramOverlay", "Profos school track")),
                        PingMarkerLayer::new, Placement.AFTER, "ProfosTargetTrackEchogramOverlay");
        // Survey line follows the host's survey line overlay, and sampling range follows it.
        // Target track goes before the host's echogram position overlay, and the five entries
        // after it each follow the previous id in turn.
        registry.forType(MapView.class)
                .add(new ModuleDescriptor(this, new TextKey("ProfosSurveyLineMapOverlay", "Profos survey line")),
                        InfoTool::new, Placement.AFTER, "SurveyLineOverlay")
                .add(new ModuleDescriptor(this, new TextKey("ProfosSamplingRangeMapOverlay", "Profos sampling range")),
                        ArrowTool::new, Placement.AFTER, "ProfosSurveyLineMapOverlay")
                .add(new ModuleDescriptor(this, new TextKey("ProfosTargetTrackMapOverlay", "Profos target track")),
                        TargetLayer::new, Placement.BEFORE, "EchogramPositionOverlay")
                .add(new ModuleDescriptor(this, new TextKey("ProfosSchoolBoxMapOverlay", "Profos omni school bounding box")),
                        ZoneOutlineTool::new, Placement.AFTER, "ProfosTargetTrackMapOverlay")
                .add(new ModuleDescriptor(this, new TextKey("ProfosSchoolDirectionMapOverlay", "Profos omni school direction")),
                        TrackTool::new, Placement.AFTER, "ProfosSchoolBoxMapOverlay")
                .add(new ModuleDescriptor(this, new TextKey("ProfosSchoolTrackMapOverlay", "Profos omni school track")),
                        PointTool::new, Placement.AFTER, "ProfosSchoolDirectionMapOverlay")
                .add(new ModuleDescriptor(this, new TextKey("ProfosVerticalSchoolBoxMapOverlay", "Profos vertical school bounding box")),
                        ZoneDashedTool::new, Placement.AFTER, "ProfosSchoolTrackMapOverlay")
                .add(new ModuleDescriptor(this, new TextKey("ProfosPingMarkerMapOverlay", "Profos ping marker")),
                        PickTool::new, Placement.AFTER, "ProfosVerticalSchoolBoxMapOverlay");
    }

    public List<Exporter> getPluginList() {
        // Builds a new exporter around the shared module on each call and returns it in an
        // immutable one-element list.
        return Collections.singletonList(new SampleDataExporter(feature));
    }

    public void dispose() {
        feature.initialize();
    }

    public Collection<PluginDirectory> getDescriptors() {
        return Collections.singletonList(PLUGIN_INFO);
    }

    public void registerConfigService(ConfigServices configServices) {
        // Adds one config file service, labelled "Profos" and shown with the transducer config
        // icon.
        configServices.getConfigFiles().register(
                new ConfigFileService(this, new TextKey("ProfosConfigFileService", "Profos"), TransducerConfig.INFO_ICON));
    }

    public void registerDataServices(DataServices dataServices) {
        // Data source and preprocessor both come from the shared module, so they act on the same
        // instance.
        dataServices.getDataSources().register(feature.getProfosPlugin());
        dataServices.getPreprocessors().register(feature.getPreprocessing());
    }

    public ProfosModule getFeatureService() {
        return feature;
    }

    public FeatureProvider createFeatureProvider() {
        // Each call builds a new provider, but every provider wraps the same module.
        return new ProfosFilePlugin(feature);
    }

}
