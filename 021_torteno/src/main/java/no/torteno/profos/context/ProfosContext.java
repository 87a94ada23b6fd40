/*
 * Builds and wires the PROFOS services for one host plugin. A single DataFilesSettings data holder
 * is shared by the model, the time series and both school registries, so data loaded through the
 * plugin reaches all of them. The two registries share one counter and are set as each other's
 * parent. Whenever the preprocessing transducer file changes, loadSettingsFromFile rereads the
 * transducer settings XML into the model, falling back to defaults.
 */
package no.torteno.profos.context;

import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import no.torteno.korona.data.state.DataHolder;
import no.torteno.korona.data.state.DefaultDataHolder;
import no.torteno.lsss.LsssApplication;
import no.torteno.lsss.core.data.external.files.DataFilesSettings;
import no.torteno.lsss.core.data.external.preprocessing.Preprocessing;
import no.torteno.profos.core.data.GrowType;
import no.torteno.profos.core.transducer.PreprocessingTypes;
import no.torteno.profos.core.transducer.TransducerFiles;
import no.torteno.profos.core.transducer.TransducerSettings;
import no.torteno.profos.core.ui.icons.ProfosIcons;
import no.torteno.profos.model.ProfosModel;
import no.torteno.profos.plugin.ProfosMainPlugin;
import no.torteno.profos.timeseries.ProfosTimeSeries;
import no.torteno.profos.plugin2.ProfosPlugin;
import no.torteno.profos.plugin.gui.timeseries.ProfosModelSource;
import no.torteno.school.SchoolRegistry;
import no.torteno.profos.school.grow.GrowParameters;
import no.torteno.tools.event.ValueListener;
import no.torteno.tools.params.ParameterInfo;
import no.torteno.tools.xml.XmlFiles;

import org.dom4j.Element;

public final class ProfosContext {
    private final ProfosMainPlugin host;
    private final LsssApplication project;
    private final ProfosModel settings;
    private final ProfosPlugin profosPlugin;
    private final Preprocessing preprocessing;
    private final ProfosTimeSeries timeSeries;
    /**
     * Parameter sets for omni and vertical growing, each built once per context with a fixed id
     * and exposed through getters.
     */
    private final GrowParameters omniGrowParameters = new GrowParameters(new ParameterInfo("OmniGrowParameters", "Omni grow parameters"));
    private final GrowParameters verticalGrowParameters = new GrowParameters(new ParameterInfo("VerticalGrowParameters", "Vertical grow parameters"));
    /**
     * One counter is passed to both registries, and ProfosWorkFiles sets it back to 0 before they
     * reload.
     */
    private final AtomicInteger counter = new AtomicInteger();
    private final SchoolRegistry omniGrowSolver;
    private final SchoolRegistry verticalGrowSolver;

    public ProfosContext(ProfosMainPlugin host) {
        this.host = host;
        this.project = host.getApplication();
        // Order matters: settingsSource must exist before the model, time series and registries
        // are built, and the plugin must exist before preprocessing, which takes it as an
        // argument.
        var filesSettings = new DataFilesSettings(new DefaultDataHolder());
        DataHolder settingsSource = filesSettings.getDataHolder();
        this.settings = new ProfosModel(new ProfosModelSource(settingsSource));
        var plugin = new ProfosPlugin(host, filesSettings);
        this.profosPlugin = plugin;
        this.preprocessing = new Preprocessing(host, new ParameterInfo("ProfosPreprocessing", "PROFOS"), profosPlugin, PreprocessingTypes.PROFOS, ProfosIcons.preprocessingIcon());
        this.timeSeries = new ProfosTimeSeries(project, settingsSource, plugin, settings);
        this.omniGrowSolver = new SchoolRegistry(counter, GrowType.OMNI, settings, settingsSource, plugin.getDataSource());
        this.verticalGrowSolver = new SchoolRegistry(counter, GrowType.VERTICAL, settings, settingsSource, plugin.getDataSource());
        // Each registry is set as the other's parent, which links omni and vertical schools in
        // both directions.
        omniGrowSolver.setParent(verticalGrowSolver);
        verticalGrowSolver.setParent(omniGrowSolver);
        // The model's own entry and settings listeners are added to its change listeners, so they
        // run whenever the model reports a change.
        settings.getChangeListeners().add((ValueListener) settings.getEntryListener());
        settings.getChangeListeners().add((ValueListener) settings.getSettingsListener());

        // Reload transducer settings when the preprocessing transducer file changes
        preprocessing.getInputs().transducerFile.getListeners().add(this::loadSettingsFromFile);
    }

    public void refreshTimeSeries() {
        this.timeSeries.updateEntries();
    }

    public ProfosMainPlugin getHost() {
        return host;
    }

    public LsssApplication getProject() {
        return project;
    }

    public ProfosModel getSettings() {
        return settings;
    }

    public ProfosPlugin getProfosPlugin() {
        return profosPlugin;
    }

    public Preprocessing getPreprocessing() {
        return preprocessing;
    }

    public ProfosTimeSeries getTimeSeries() {
        return timeSeries;
    }

    public GrowParameters getOmniGrowParameters() {
        return omniGrowParameters;
    }

    public GrowParameters getVerticalGrowParameters() {
        return verticalGrowParameters;
    }

    public AtomicInteger getCounter() {
        return counter;
    }

    public SchoolRegistry getOmniGrowSolver() {
        return omniGrowSolver;
    }

    public SchoolRegistry getVerticalGrowSolver() {
        return verticalGrowSolver;
    }

    /**
     * Maps a grow type to its registry: OMNI gives the omni registry and VERTICAL gives the
     * vertical one.
     */
    public SchoolRegistry getSolver(GrowType type) {
        return switch (type) {
            case OMNI -> omniGrowSolver;
            case VERTICAL -> verticalGrowSolver;
        };
    }

    /**
     * Runs when the transducer file changes and can also be called directly. It reads the settings
     * file found among the preprocessing inputs and loads the model with either the parsed root
     * element or a default element when the file is absent or unreadable.
     */
    public void loadSettingsFromFile() {
        // Load transducer settings from preprocessing transducer file
        Element settingsElement = null;
        try {
            var settingsFile = preprocessing.getInputs().getFiles().find(TransducerFiles.SETTINGS);
            if (settingsFile != null) {
                settingsElement = XmlFiles.read(settingsFile).getRootElement();
            }
        } catch (IOException ex) {
            var sourcePath = preprocessing.getInputs().transducerFile.getPath();
            // An IO error is reported only when the source path exists, so an unset or vanished
            // transducer file falls back to defaults without a message.
            if (sourcePath != null && Files.exists(sourcePath)) {
                project.showError("Error reading PROFOS transducer settings from file:\n\n" + sourcePath, ex);
            }
        }

        if (settingsElement == null) {
            // Fall back to default settings
            settingsElement = new TransducerSettings().createDefaultElement();
        }
        settings.getTransducerSettings().load(settingsElement);
    }
}
