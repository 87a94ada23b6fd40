/*
 * Connects the Promus feature set to the host application through the FeatureModule callbacks.
 * registerDisplays places every Promus view and overlay in the host's module registry, while the
 * other overrides hand the host features, a report database extension, three directory settings
 * and a preprocessing setup. All runtime state lives in one ProjectContext built with the module:
 * the processors, toolbar buttons, data source, work files and school ID sequence all come from
 * it, and onStart and onStop forward to its start and stop. Project XML carries only the school ID
 * sequence.
 */
package no.torteno.promus.lsss;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import no.torteno.lsss.LsssHost;
import no.torteno.lsss.core.config.app.AppConfiguration;
import no.torteno.lsss.core.config.app.DirectorySetting;
import no.torteno.lsss.core.config.app.PreprocessingConf;
import no.torteno.lsss.core.config.project.ProjectConfiguration;
import no.torteno.lsss.core.features.Feature;
import no.torteno.lsss.database.DatabaseExtension;
import no.torteno.lsss.database.reports.ReportStore;
import no.torteno.lsss.modules.ModuleArea;
import no.torteno.lsss.modules.ModuleDescriptor;
import no.torteno.lsss.modules.ModuleRegistry;
import no.torteno.lsss.modules.Placement;
import no.torteno.lsss.modules.echogram.EchogramDisplay;
import no.torteno.lsss.modules.map.MapDisplay;
import no.torteno.lsss.plugins.FeatureModule;
import no.torteno.lsss.plugins.WorkFileProvider;
import no.torteno.lsss.toolbar.Toolbar;
import no.torteno.promus.help.PromusHelp;
import no.torteno.promus.lsss.database.printing.ReportCatalog;
import no.torteno.promus.lsss.echogram.SchoolModule;
import no.torteno.promus.lsss.view.SchoolView;
import no.torteno.promus.lsss.e.edit.LineToolPanel;
import no.torteno.promus.lsss.e.markers.MarkerLineTool;
import no.torteno.promus.lsss.e.markers.MarkerView;
import no.torteno.promus.lsss.e.markers.RangeMenu;
import no.torteno.promus.lsss.e.markers.SchoolLayerView;
import no.torteno.promus.lsss.overlay.LocationTool;
import no.torteno.promus.lsss.overlay.MarkerLayer;
import no.torteno.promus.lsss.overlay.PathLayer;
import no.torteno.promus.lsss.overlay.PointMarkerTool;
import no.torteno.promus.lsss.overlay.SelectionTool;
import no.torteno.promus.lsss.echogram.phantom.PhantomEchogram;
import no.torteno.promus.lsss.pick.ExportRangeAction;
import no.torteno.promus.lsss.pick.PingViewModule;
import no.torteno.promus.lsss.echogram.slice.FanCutoffSettings;
import no.torteno.promus.lsss.echogram.storage.GrowController;
import no.torteno.promus.lsss.echogram.storage.SchoolStorageAction;
import no.torteno.promus.lsss.project.ProjectContext;
import no.torteno.promus.lsss.project.SchoolIdSequence;
import no.torteno.promus.lsss.project.WorkFileManager;
import no.torteno.promus.preprocessing.setup.PreprocessingSetup;
import no.torteno.tools.data.DataSource;
import no.torteno.tools.params.Caption;
import no.torteno.tools.swing.help.HelpTopic;

import org.dom4j.Element;

public class PromusModule extends FeatureModule {

    /**
     * Static and public so the directory selectors in PromusDataSetConfig bind to the same setting
     * objects that getDirectorySettings hands to the host; each is built from two captions and a
     * plain string.
     */
    public final static DirectorySetting rawDirectorySetting = new DirectorySetting(new Caption("MainPromusRawDir"),
            new Caption("SonarDataDir"), "MS70Raw");
    public final static DirectorySetting processedDirectorySetting = new DirectorySetting(new Caption(
            "MainPromusProcessedDir"), new Caption("ProcessedSonarDataDir"),
            "MS70Processed");
    public final static DirectorySetting phantomDirectorySetting = new DirectorySetting(new Caption(
            "MainPromusPhantomDir"), new Caption("PhantomDataDir"), "MS70Phantom");

    /**
     * Created once per module and given this module; every state getter below reads from it, so
     * the registered processors, toolbar buttons and XML data all share one context.
     */
    private final ProjectContext promusState = new ProjectContext(this);

    /**
     * Instances are made by PromusPlugin.createModule in the same package, which passes itself and
     * the host on to FeatureModule.
     */
    protected PromusModule(PromusPlugin plugin, LsssHost host) {
        super(plugin, host);
    }

    @Override
    public HelpTopic getDataFormat() {
        return PromusHelp.mainTopic;
    }

    @Override
    public void registerDisplays(ModuleRegistry r) {
        // Each entry pairs a descriptor, named by its caption key, with a constructor reference,
        // so building the display is left to the registry rather than done here.
        r.mainModules().add(new ModuleDescriptor(this, new Caption("PromusSchoolModule")), SchoolModule::new);
        r.modulesIn(ModuleArea.SIDE)
                .add(new ModuleDescriptor(this, new Caption("PromusColorBarModule", "Promus colorbar"), false),
                LineToolPanel::new);
        r.modulesIn(ModuleArea.ANALYSIS)
                .addNear(new ModuleDescriptor(this, new Caption("PromusSchoolDataModule", "Promus school data"), false),
                        SchoolView::new, Placement.AFTER, "FrequencyResponseModule")
                .addNear(new ModuleDescriptor(this, new Caption("PromusSchoolAnalysisModule",
                        "Promus interpretation"), false),
                        GrowController::new, Placement.AFTER, "FrequencyResponseModule");
        r.modulesIn(ModuleArea.ECHOGRAM)
                .add(new ModuleDescriptor(this, new Caption("PromusPhantomEchogramModule",
                        "Promus phantom echogram"), false),
                        PhantomEchogram::new);
        r.modulesIn(ModuleArea.VIEWS)
                .add(new ModuleDescriptor(this, new Caption("PromusNumericalViewModule", "Promus numerical view"), false),
                        no.torteno.promus.lsss.echogram.numerical.NumericalView::new)
                .add(new ModuleDescriptor(this, new Caption("PromusPingDisplayModule", "Promus ping"), false),
                        PingViewModule::new)
                .add(new ModuleDescriptor(this, new Caption("PromusSliceDisplayModule", "Promus slice"), false),
                        FanCutoffSettings::new);

        // Anchor ids are caption keys, either of host overlays such as PingMarkerOverlay and
        // MapPositionOverlay or of keys registered earlier in this same chain. The database marker
        // and school marker overlays are placed around PromusDataMarkerEchogramOverlay, so
        // renaming that caption key means changing both anchors too.
        r.overlaysFor(EchogramDisplay.class)
                .addNear(new ModuleDescriptor(this, new Caption("PromusDataMarkerEchogramOverlay", "Promus data marker")),
                        RangeMenu::new, Placement.BEFORE, "PingMarkerOverlay")
                .addNear(new ModuleDescriptor(this, new Caption("PromusDatabaseMarkerEchogramOverlay", "Promus database marker")),
                        MarkerView::new, Placement.BEFORE, "PromusDataMarkerEchogramOverlay")
                .addNear(new ModuleDescriptor(this, new Caption("PromusSelectedPingEchogramOverlay", "Promus selected ping")),
                        MarkerLineTool::new, Placement.AFTER, "MapPositionOverlay")
                .addNear(new ModuleDescriptor(this, new Caption("PromusSchoolMarkerOverlay", "Promus school marker")),
                        SchoolLayerView::new, Placement.AFTER, "PromusDataMarkerEchogramOverlay");

        // Same scheme for the map: the current ping, bounding box and cluster overlays all sit
        // before PromusSurveyLineMapOverlay, the line overlay registered first in this chain,
        // which itself sits before the host's SurveyLineOverlay.
        r.overlaysFor(MapDisplay.class)
                .addNear(new ModuleDescriptor(this, new Caption("PromusSurveyLineMapOverlay", "Promus line")),
                        LocationTool::new, Placement.BEFORE, "SurveyLineOverlay")
                .addNear(new ModuleDescriptor(this, new Caption("PromusCurrentPingMapOverlay", "Promus current ping")),
                        PathLayer::new, Placement.BEFORE, "PromusSurveyLineMapOverlay")
                .addNear(new ModuleDescriptor(this, new Caption("PromusMapPositionOverlay", "Promus position")),
                        PointMarkerTool::new, Placement.AFTER, "EchogramPositionOverlay")
                .addNear(new ModuleDescriptor(this, new Caption("PromusSchoolBoundingBoxOverlay", "Promus school bounding box")),
                        SelectionTool::new, Placement.BEFORE, "PromusSurveyLineMapOverlay")
                .addNear(new ModuleDescriptor(this, new Caption("PromusClusterMapOverlay", "Promus cluster")),
                        MarkerLayer::new, Placement.BEFORE, "PromusSurveyLineMapOverlay");

        // The phantom echogram uses plain add with no anchor ids, taking overlay classes from both
        // the host's phantom display package and Promus's own phantom overlays.
        r.overlaysFor(PhantomEchogram.class)
                .add(new ModuleDescriptor(this, new Caption("EchogramImagePhantomOverlay", "Echogram image")),
                        no.torteno.lsss.echogram.phantom.display.overlays.EchogramImageOverlay::new)
                .add(new ModuleDescriptor(this, new Caption("ZoomPhantomOverlay", "Zoom")),
                        no.torteno.lsss.echogram.phantom.display.overlays.ZoomOverlay::new)
                .add(new ModuleDescriptor(this, new Caption("GoToPhantomOverlay", "Go to location")),
                        no.torteno.lsss.echogram.phantom.display.overlays.GoToOverlay::new)
                .add(new ModuleDescriptor(this, new Caption("ChannelInfoPhantomOverlay", "Channel info")),
                        no.torteno.lsss.echogram.phantom.display.overlays.ChannelInfoOverlay::new)
                .add(new ModuleDescriptor(this, new Caption("FileMarkerPhantomOverlay", "File markers")),
                        no.torteno.lsss.echogram.phantom.display.overlays.FileMarkerOverlay::new)
                .add(new ModuleDescriptor(this, new Caption("DepthMarkerPhantomOverlay", "Depth markers")),
                        no.torteno.lsss.echogram.phantom.display.overlays.DepthMarkerOverlay::new)
                .add(new ModuleDescriptor(this, new Caption("SelectedPingPhantomOverlay", "Selected ping")),
                        no.torteno.promus.lsss.echogram.phantom.overlays.SelectedPingOverlay::new)
                .add(new ModuleDescriptor(this, new Caption("MaskingPhantomOverlay", "Masking")),
                        no.torteno.promus.lsss.echogram.phantom.overlays.MaskingOverlay::new)
                .add(new ModuleDescriptor(this, new Caption("ExclusionPhantomOverlay", "Exclusion")),
                        no.torteno.promus.lsss.echogram.phantom.overlays.ExclusionOverlay::new)
                .add(new ModuleDescriptor(this, new Caption("MousePositionPhantomOverlay", "Mouse position")),
                        no.torteno.lsss.echogram.phantom.display.overlays.MousePositionOverlay::new);
    }

    @Override
    public List<Feature> createFeatures() {
        LsssHost host = getHost();
        // Arrays.asList gives a fixed-size list, so the result can't have features added or
        // removed; both actions are built with the same host.
        return Arrays.asList(new ExportRangeAction(host), new SchoolStorageAction(host));
    }

    @Override
    public DatabaseExtension createDatabase(ReportStore source) {
        // A new ReportCatalog wraps the given report store on each call; no reference to it is
        // kept here.
        return new ReportCatalog(source);
    }

    @Override
    public WorkFileManager getStateModel() {
        // Work files live in the shared context; getPlugin and PromusDataSetConfig.loadWorkFiles
        // reach the same manager through this method.
        return promusState.getWorkFiles();
    }

    @Override
    public Collection<DirectorySetting> getDirectorySettings() {
        // Fixed-size list of the three static settings, in the order raw, processed, phantom.
        return Arrays.asList(rawDirectorySetting, processedDirectorySetting,
                phantomDirectorySetting);
    }

    @Override
    public void registerPreprocessing(AppConfiguration registry) {
        // PreprocessingSetup.instance is a shared static object rather than one made per module.
        registry.getPreprocessingConfs().add(
                new PreprocessingConf(this, new Caption("PromusAppPreprocessingConf", "Promus"),
                        PreprocessingSetup.instance));
    }

    @Override
    public void registerProcessors(ProjectConfiguration registry) {
        // All four come from the same ProjectContext; the store added here is the same one that
        // registerToolbarButtons asks for buttons.
        registry.getPreprocessors().add(promusState.getPreprocessing());
        registry.getStores().add(promusState.getStore());
        registry.getRegistries().add(promusState.getRegistry());
        registry.getModels().add(promusState.getModel());
    }

    @Override
    public ProjectContext getState() {
        return promusState;
    }

    @Override
    public void registerToolbarButtons(Toolbar toolbar) {
        promusState.getStore().addToolbarButtons(toolbar);
    }

    @Override
    public DataSource getDataSource() {
        return promusState.getDatabase();
    }

    @Override
    public SchoolIdSequence getSettings() {
        // Goes through getState(), which returns promusState, so this is the same sequence that
        // saveToXml and loadFromXml work on.
        return getState().getSchoolIdSequence();
    }

    @Override
    public void saveToXml(Element projectElement) {
        // Adds whatever element the sequence's toXml builds as a child of the project element;
        // nothing else from the context is saved.
        projectElement.add(promusState.getSchoolIdSequence().toXml());
    }

    @Override
    public Element loadFromXml(Element projectElement) {
        // Looks up a child named promusdata; when it is missing the sequence keeps its current
        // values and null is returned, so callers must handle a null result.
        Element e = projectElement.element("promusdata");
        if (e != null)
            promusState.getSchoolIdSequence().fromXml(e);
        return e;
    }

    @Override
    public void onStart() {
        promusState.start();
    }

    @Override
    public void onStop() {
        promusState.stop();
    }

    @Override
    public WorkFileProvider getPlugin() {
        // Returns the work file manager from getStateModel as a WorkFileProvider, so the host's
        // plugin and the state model are one object.
        return getStateModel();
    }
}
