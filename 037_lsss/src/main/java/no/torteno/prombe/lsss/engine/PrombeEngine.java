/*
 * Wires together the PROMBE plugin's settings, engine state, ping selection, school store,
 * work-file storage and scatter database, and runs a grow search from a seed point. The
 * constructor builds engineState first because the selector, limiter, school registry, work-file
 * store and database all take it or its data set. start registers the listener that routes
 * interpretation events to the school set, then loads the database. Transducer settings are
 * reloaded in place whenever the preprocessing settings file signals a change, and process uses
 * them to build its grow rule.
 */
package no.torteno.prombe.lsss.engine;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import no.torteno.korona.data.ping.PingKey;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.set.DataSection;
import no.torteno.korona.data.util.spatial.SpatialFilter;
import no.torteno.korona.data.util.spatial.SpatialRegion;
import no.torteno.lsss.Lsss;
import no.torteno.lsss.core.app.modules.preprocessing.Preprocessor;
import no.torteno.lsss.interpretation.InterpretationEvent;
import no.torteno.lsss.view.ViewLayout;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.config.PrombeDataSetSettings;
import no.torteno.prombe.lsss.config.PrombeGridConfig;
import no.torteno.prombe.lsss.engine.context.EngineState;
import no.torteno.prombe.lsss.engine.context.Limiter;
import no.torteno.prombe.lsss.engine.context.SampleSelector;
import no.torteno.prombe.lsss.engine.database.ScatterManager;
import no.torteno.prombe.lsss.engine.database.tables.Tables;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.schools.SchoolRegistry;
import no.torteno.prombe.lsss.engine.schools.SchoolSet;
import no.torteno.prombe.lsss.engine.grow.GrowParameters;
import no.torteno.prombe.lsss.engine.grow.GrowSearch;
import no.torteno.prombe.lsss.engine.grow.PingPoint;
import no.torteno.prombe.lsss.engine.grow.rule.ChannelStateRule;
import no.torteno.prombe.lsss.engine.grow.rule.GrowRule;
import no.torteno.prombe.model.processing.steps.ProcessingSteps;
import no.torteno.prombe.model.transducer.TransducerConstants;
import no.torteno.prombe.model.transducer.TransducerFiles;
import no.torteno.prombe.model.transducer.TransducerSettings;
import no.torteno.tools.config.ConfigScope;
import no.torteno.tools.task.CancelToken;
import no.torteno.tools.util.Span;
import no.torteno.tools.xml.XmlFiles;

import org.dom4j.Element;

/**
 * Prombe engine.
 */
public class PrombeEngine {

    private final Lsss lsss;
    private final Tables tables = new Tables();
    private final PrombeDataSetSettings settings;
    private final PrombeGridConfig gridConfig;
    private final Preprocessor preprocessing;
    /**
     * Shared instance that loadSettings updates in place and the grow rule in process reads, so
     * its reference never changes.
     */
    private final TransducerSettings transducerSettings = new TransducerSettings();
    private final EngineState engineState;
    private final SampleSelector sampleSelector;
    private final Limiter beamLimit;
    private final SchoolRegistry resultSink;
    /**
     * Built over resultSink; dispatchResults passes it schools taken from resultSink, filtered by
     * the event's selection.
     */
    private final SchoolSet resultWriter;
    private final WorkFileStore workFileStore;
    private final GrowParameters growParameters = new GrowParameters();
    private final ScatterManager database;

    public PrombeEngine(PrombePlugin plugin) {
        lsss = plugin.getLsss();
        // Settings.
        settings = new PrombeDataSetSettings(plugin);
        gridConfig = new PrombeGridConfig(plugin);
        // Objects.
        ConfigScope config = new ConfigScope("PrombePreprocessing", "Prombe");
        preprocessing = new Preprocessor(plugin, config, settings, TransducerConstants.TYPE, ProcessingSteps.createDefault());
        engineState = new EngineState(lsss, settings);
        sampleSelector = new SampleSelector(engineState);
        beamLimit = new Limiter(sampleSelector);
        resultSink = new SchoolRegistry(engineState);
        resultWriter = new SchoolSet(resultSink);
        workFileStore = new WorkFileStore(lsss, engineState.getDataSet(), resultSink);
        database = new ScatterManager(lsss, engineState);

        // loadSettings is not called in the constructor, so transducerSettings keeps its freshly
        // constructed state until this signal fires or loadSettings is called directly.
        preprocessing.getConfiguration().settingsFile.getChangeSignal().addListener(this::loadSettings);
    }

    public void start() {
        // Start listening to interpretation events.
        lsss.getInterpretation().getEvents().addListener(event -> dispatchResults((InterpretationEvent) event));
        database.load();
    }

    public Lsss getLsss() {
        return lsss;
    }

    public Tables getTables() {
        return tables;
    }

    public PrombeDataSetSettings getSettings() {
        return settings;
    }

    public PrombeGridConfig getDataSource() {
        return gridConfig;
    }

    public Preprocessor getPreprocessing() {
        return preprocessing;
    }

    public TransducerSettings getTransducerSettings() {
        return transducerSettings;
    }

    public EngineState getGeometry() {
        return engineState;
    }

    public SampleSelector getSampleSelector() {
        return sampleSelector;
    }

    public Limiter getBeamLimit() {
        return beamLimit;
    }

    public SchoolRegistry getResultSink() {
        return resultSink;
    }

    public SchoolSet getResultWriter() {
        return resultWriter;
    }

    public WorkFileStore getWorkFileStore() {
        return workFileStore;
    }

    public GrowParameters getFilterCache() {
        return growParameters;
    }

    public ScatterManager getDatabase() {
        return database;
    }

    /**
     * Run grow search and add an accepted result to the result sink.
     * 
     * @param location ping to start from
     * @param startPoint seed point for the grow search
     * @param cancel cancellation of the search
     */
    public void process(PingKey location, PingPoint startPoint, CancelToken cancel) {
        // Set up rule.
        GrowRule rule = growParameters
                .createRule(location, transducerSettings)
                .and(new ChannelStateRule(resultSink));
        
        // The search runs over the data set's current section and starts from the single seed
        // enqueued at the given ping.
        GrowSearch search = new GrowSearch(engineState.getDataSet().getDataSection(), rule)
                .enqueue(location, startPoint);
        
        // Perform search.
        search.search(cancel).ifPresent(result -> {
            // A result is kept only if the channel rule accepts it against the current data
            // section; an empty search result or a rejected one adds nothing to the sink.
            boolean accept = growParameters
                    .createChannelRule()
                    .isAcceptable(result, engineState.getDataSection());
            if (accept) {
                // The new school is tied to the seed ping's source and to the engine's data set.
                School school = new School(location.getSource(), result, engineState.getDataSet());
                resultSink.addSchool(school);
            }
        });
        
    }

    /**
     * Picks the registry's schools whose region matches the event's selection, then applies them
     * to the school set by event type. Each region is the school's ping range in the current
     * layout combined with its all-pings depth span.
     */
    private void dispatchResults(InterpretationEvent e) {
        // Collect schools.
        SpatialFilter filter = e.getSelection();
        ViewLayout layout = engineState.getContext();
        DataSection dataSection = lsss.getData().getDataSection();
        List<School> schools = getResultSink()
                .getSchools()
                .stream()
                .filter(school -> {
                    // The school's range is converted to pings through the layout, so a layout
                    // change moves the region that the filter tests.
                    PingRange time = layout.toPingRange(school.getRange());
                    Span depthSpan = school.getParameters().allPings.depthRange;
                    SpatialRegion region = new SpatialRegion(time, depthSpan);
                    return filter.matches(region, dataSection);
                })
                .collect(Collectors.toList());
        // Dispatch.
        switch (e.getType()) {
            case ADD:
                resultWriter.addSchools(schools);
                break;
            case REPLACE:
                resultWriter.replaceSchools(schools);
                break;
            case REMOVE:
                resultWriter.removeSchools(schools);
                break;
            // Event types other than the three handled leave the school set unchanged, though the
            // filtering above has already run.
            default:
                return;
        }
    }

    /**
     * Load the transducer settings, or the defaults if none could be read.
     */
    public void loadSettings() {
        // Read config data.
        Element element = null;
        // When find returns null no file is read and no error is reported; the defaults below are
        // used.
        try {
            Path config = preprocessing.getConfiguration().getStore().find(TransducerFiles.SETTINGS);
            if (config != null) {
                element = XmlFiles.read(config).getRootElement();
            }
        } catch (IOException ex) {
            // Transducer setting file could not be read. The default settings are used below.
            Path file = preprocessing.getConfiguration().settingsFile.getPath();
            // The error is reported only when the configured settings file exists, so a file that
            // was never created falls back to defaults silently.
            if (file != null && Files.exists(file)) {
                getLsss().reportError(getLsss().getWorkspace().getWindow(), "Error reading PROMBE transducer settings from file:\n\n" + file, ex);
            }
        }
        if (element == null) {
            // A fresh TransducerSettings supplies the default element, so the shared instance is
            // always loaded from some element.
            element = new TransducerSettings().createDefaultElement();
        }
        // Loaded into the shared instance rather than replacing it, so callers that already hold
        // getTransducerSettings see the change.
        transducerSettings.load(element);
    }
}
