/*
 * Builds and wires the PROFOS data components around one dataset source: a file selection over a
 * SimpleDatasetSource, a Viewer reading targets from it, the data plugin, preprocessing, a time
 * index and two school registries. The registries share one AtomicInteger counter and are attached
 * to each other. initialize must be called after construction so the time index looks up its
 * services. loadTransducerSettings runs whenever the preprocessing configuration directory
 * changes, and it configures the viewer cache from a transducer XML file or from defaults.
 */
package no.torteno.profos.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import no.torteno.korona.data.source.DatasetSource;
import no.torteno.korona.data.source.SimpleDatasetSource;
import no.torteno.lsss.Application;
import no.torteno.lsss.data.files.plugin.preprocess.Preprocessing;
import no.torteno.lsss.data.files.plugin.selection.FileSelection;
import no.torteno.profos.feature.ProfosPlugin;
import no.torteno.profos.plugin.ProfosDataPlugin;
import no.torteno.echo.view.TargetSource;
import no.torteno.profos.model.config.ConfigFile;
import no.torteno.profos.model.config.ProfosConfig;
import no.torteno.profos.model.config.TransducerSettings;
import no.torteno.profos.model.ping.MenuItemKind;
import no.torteno.profos.model.processing.steps.ProcessingSteps;
import no.torteno.profos.playback.Viewer;
import no.torteno.school.SchoolRegistry2;
import no.torteno.profos.school.grow.GrowParameters;
import no.torteno.tools.UnhandledCaseException;
import no.torteno.tools.event.ChangeListener;
import no.torteno.tools.event.ValueListener;
import no.torteno.tools.params.Descriptor;
import no.torteno.tools.xml.XmlFiles;

import org.dom4j.Element;

public class ProfosModule {

    private final Application plugin;
    private final Viewer extractor;
    private final ProfosDataPlugin profosPlugin;
    private final Preprocessing preprocessing;
    private final ProfosTimeIndex dataIndex;

    private final GrowParameters omniGrowParameters
            = new GrowParameters(new Descriptor("OmniGrowParameters", "Omni grow parameters"));
    private final GrowParameters verticalGrowParameters
            = new GrowParameters(new Descriptor("VerticalGrowParameters", "Vertical grow parameters"));

    /**
     * Shared by both registries; ProfosFilePlugin sets it back to zero on every load.
     */
    private final AtomicInteger counter = new AtomicInteger();

    private final SchoolRegistry2 omniGrow;
    private final SchoolRegistry2 verticalGrow;

    public ProfosModule(ProfosPlugin profos) {

        plugin = profos.getHost();

        // One dataset source feeds the viewer, the time index and both registries, so they all see
        // the same dataset.
        FileSelection settings = new FileSelection(new SimpleDatasetSource());
        DatasetSource dataSource = settings.getDataSource();

        extractor = new Viewer(new TargetSource(dataSource));
        profosPlugin = new ProfosDataPlugin(profos, settings);
        // Preprocessing starts from the default PROFOS configuration and the default processing
        // steps.
        preprocessing = new Preprocessing(profos,
                new Descriptor("ProfosPreprocessing", "Profos"),
                profosPlugin, ProfosConfig.DEFAULT,
                ProcessingSteps.createDefault());
        dataIndex = new ProfosTimeIndex(plugin, dataSource, profosPlugin, extractor);
        // The two registries differ only in menu kind; both get the same counter, viewer, data
        // source and file set.
        omniGrow = new SchoolRegistry2(counter, MenuItemKind.OMNI, extractor,
                                               dataSource, profosPlugin.getFileSet());
        verticalGrow = new SchoolRegistry2(counter, MenuItemKind.VERTICAL, extractor,
                                                   dataSource, profosPlugin.getFileSet());
        // Each registry is attached to the other, in both directions.
        omniGrow.attach(verticalGrow);
        verticalGrow.attach(omniGrow);

        // The casts require both viewer layers to implement ValueListener; otherwise construction
        // fails with ClassCastException.
        extractor.getHeaderEvents().add((ValueListener) extractor.getPrimaryLayer());
        extractor.getHeaderEvents().add((ValueListener) extractor.getSecondaryLayer());

        // Transducer settings are reloaded on each change of the configuration directory; the
        // constructor itself does not load them.
        preprocessing.getConfiguration().directory.getChangeEvents().add(
                (ChangeListener) this::loadTransducerSettings);
    }

    public void initialize() {
        dataIndex.loadCaches();
    }

    public Application getPlugin() {
        return plugin;
    }

    public Viewer getExtractor() {
        return extractor;
    }

    public ProfosDataPlugin getProfosPlugin() {
        return profosPlugin;
    }

    public Preprocessing getPreprocessing() {
        return preprocessing;
    }

    public ProfosTimeIndex getDataIndex() {
        return dataIndex;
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

    public SchoolRegistry2 getOmniGrow() {
        return omniGrow;
    }

    public SchoolRegistry2 getVerticalGrow() {
        return verticalGrow;
    }

    /**
     * Any kind other than OMNI or VERTICAL throws UnhandledCaseException.
     */
    public SchoolRegistry2 getGrow(MenuItemKind kind) {
        return switch (kind) {
            case OMNI -> omniGrow;
            case VERTICAL -> verticalGrow;
            default -> throw new UnhandledCaseException(kind);
        };
    }

    public void loadTransducerSettings() {

        Element configuration = null;
        try {
            // A null path means no transducer file is configured, and the defaults below are used.
            Path configurationFile = getPreprocessing()
                    .getConfiguration().getFiles().getPath(ConfigFile.TRANSDUCERS);
            if (configurationFile != null) {
                configuration = XmlFiles.read(configurationFile).getRootElement();
            }
        } catch (IOException ex) {
            // The error dialog appears only when the configuration directory exists; either way
            // configuration stays null and falls back to defaults.
            Path path = getPreprocessing().getConfiguration().directory.getPath();
            if (path != null && Files.exists(path)) {
                plugin.showError(plugin.getMain().getFrame(),
                         "Error reading PROFOS transducer settings from file:\n\n" + path,
                         ex);
            }
        }

        if (configuration == null) {
            configuration = new TransducerSettings().toElement();
        }

        // The viewer cache is configured from the file's root element or from a default
        // TransducerSettings element.
        extractor.getCache().configure(configuration);
    }
}
