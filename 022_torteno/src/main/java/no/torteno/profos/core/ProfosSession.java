/*
 * Builds and wires together the PROFOS components around one shared data store. A file source
 * feeds a playback model, a data plugin, a preprocessing module, a ping-to-school index and two
 * school registries, one for each beam type. The omni and vertical registries share a ping counter
 * and point at each other as parents. Transducer settings are not loaded during construction. They
 * reach the playback model when the preprocessing configuration signals a change or when
 * loadTransducerSettings is called. Other classes reach the parts through the getters.
 */
package no.torteno.profos.core;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import no.torteno.korona.data.DataStore;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.core.data.sources.files.FileSourceModel;
import no.torteno.lsss.gui.modules.core.preprocessing.PreprocessingModule;
import no.torteno.profos.model.BeamType;
import no.torteno.profos.config.ProfosTransducerConfig;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.playback.PlaybackModel;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.profos.core.work.ProfosDataIndex;
import no.torteno.profos.ui2.ProfosDataPlugin;
import no.torteno.profos.plugin.view.echogram.EchogramData;
import no.torteno.school.SchoolRegistry;
import no.torteno.school.detection.SchoolParameters;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.xml.XmlFiles;

import org.dom4j.Element;

/**
 * Holds the components of the PROFOS plugin and links them together.
 */
public final class ProfosSession {

    private final ProfosPlugin plugin;
    private final LsssContext host;
    private final PlaybackModel playback;
    private final ProfosDataPlugin dataPlugin;
    private final PreprocessingModule preprocessing;
    /**
     * Passed as the only configuration to the preprocessing module, and its setup name picks the
     * settings file that loadTransducerSettings reads.
     */
    private final ProfosTransducerConfig transducerConfig = new ProfosTransducerConfig();
    private final ProfosDataIndex dataIndex;

    /**
     * Parameters used by the grow algorithm.
     */
    private final SchoolParameters growParameters = new SchoolParameters(new ParameterName("OmniGrowParameters", "Omni grow parameters"));
    private final SchoolParameters verticalGrowParameters = new SchoolParameters(new ParameterName("VerticalGrowParameters", "Vertical grow parameters"));

    /**
     * Ping counter shared by the omni and the vertical store.
     */
    private final AtomicInteger pingCounter = new AtomicInteger();

    /**
     * School stores for omni and vertical data.
     */
    private final SchoolRegistry omniStore, verticalStore;

    public ProfosSession(ProfosPlugin plugin) {
        this.plugin = plugin;
        host = plugin.getHost();
        // The single DataStore made here is shared by the echogram data, the index and both
        // registries, so all of them see the same loaded files.
        final FileSourceModel dataSource = new FileSourceModel(new DataStore());
        final DataStore dataStore = dataSource.getStore();
        playback = new PlaybackModel(new EchogramData(dataStore));
        dataPlugin = new ProfosDataPlugin(plugin, dataSource);
        preprocessing = new PreprocessingModule(plugin, new ParameterName("ProfosPreprocessing", "PROFOS"), dataPlugin, List.of(transducerConfig), null);

        // The index registers its own listeners on the store and on the playback model when it is
        // constructed.
        dataIndex = new ProfosDataIndex(host, dataStore, dataPlugin, playback);

        /* The omni and vertical stores share the ping counter and are linked to each other */
        omniStore = new SchoolRegistry(pingCounter, BeamType.OMNI, playback, dataStore, dataPlugin.getFileSelection());
        verticalStore = new SchoolRegistry(pingCounter, BeamType.VERTICAL, playback, dataStore, dataPlugin.getFileSelection());
        // Each registry gets the other as its parent, so the two stay linked in both directions.
        omniStore.setParent(verticalStore);
        verticalStore.setParent(omniStore);

        playback.getActiveLayerChanges().addListener(playback.getPrimaryCache());
        playback.getActiveLayerChanges().addListener(playback.getSecondaryCache());

        /* Reload the transducer settings when the preprocessing directory changes */
        preprocessing.getController().config.getChangeEvent().addListener(this::loadTransducerSettings);
    }

    public void refreshIndex() {
        // The index's applyPing refreshes the OmniTool stored by this lookup, so this must run
        // before pings are applied to the index.
        dataIndex.lookupTool();
    }

    public ProfosPlugin getPlugin() {
        return plugin;
    }

    public LsssContext getHost() {
        return host;
    }

    public PlaybackModel getPlayback() {
        return playback;
    }

    public ProfosDataPlugin getDataPlugin() {
        return dataPlugin;
    }

    public PreprocessingModule getPreprocessing() {
        return preprocessing;
    }

    public ProfosDataIndex getDataIndex() {
        return dataIndex;
    }

    public SchoolParameters getGrowParameters() {
        return growParameters;
    }

    public SchoolParameters getVerticalGrowParameters() {
        return verticalGrowParameters;
    }

    public AtomicInteger getPingCounter() {
        return pingCounter;
    }

    public SchoolRegistry getOmniStore() {
        return omniStore;
    }

    public SchoolRegistry getVerticalStore() {
        return verticalStore;
    }

    /**
     * The switch covers every BeamType constant with no default, so a new constant fails to
     * compile until it is mapped here.
     */
    public SchoolRegistry getStore(BeamType type) {
        return switch (type) {
            case OMNI -> omniStore;
            case VERTICAL -> verticalStore;
        };
    }

    public void loadTransducerSettings() {
        Element root = null;
        try {
            // The settings file is looked up among the preprocessing files by the setup name. A
            // null result leaves root null, and the method falls through to the defaults.
            Path file = preprocessing.getController().getFiles().find(transducerConfig.getSetupName());
            if (file != null)
                root = XmlFiles.read(file).getRootElement();
        } catch (IOException ex) {
            // The error is reported only when the configuration file exists, so a missing
            // preprocessing setup fails quietly and the defaults are used.
            Path file = preprocessing.getController().config.getFile();
            if (file != null && Files.exists(file))
                host.showError("Error reading PROFOS transducer settings from file:\n\n" + file, ex);
        }
        // When no file could be read, default ProfosTransducerSettings are applied, replacing
        // whatever settings the playback model held before.
        if (root == null)
            root = new ProfosTransducerSettings().toElement();
        playback.getTransducerSettings().fromElement(root);
    }

}
