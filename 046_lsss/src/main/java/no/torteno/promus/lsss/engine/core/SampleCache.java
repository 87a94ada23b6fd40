package no.torteno.promus.lsss.engine.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.torteno.korona.data.dataset.DataSet;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.core.loading.Loader;
import no.torteno.lsss.core.loading.SourceRegistry;
import no.torteno.tools.Tools;
import no.torteno.tools.observing.ChangeNotifier;
import no.torteno.tools.tasks.Scheduler;

/**
 * Cached depth samples.
 *
 */
public final class SampleCache {
    private final ChangeNotifier changeNotifier;
    private final List<Sample> samples;
    private final Scheduler scheduler;
    private final SourceRegistry<Sample> sourceRegistry;

    private Loader<Sample> loader;

    /**
     * Create sample cache with given scheduler for loading action.
     *
     * @param scheduler scheduler
     */
    SampleCache(Scheduler scheduler) {
        this.changeNotifier = new ChangeNotifier();
        // A copy-on-write list lets readers iterate getSamples on a snapshot while loader
        // callbacks are adding to it.
        this.samples = new CopyOnWriteArrayList<>();
        this.sourceRegistry = new SourceRegistry<>();
        this.scheduler = scheduler;
        // The cache starts with an empty data set and a no-op listener, so load and reset work
        // before setSource. Nothing is added to samples until a real source is set.
        loader = LoaderFactory.create(scheduler, DataSet.empty(), sourceRegistry, Tools.noOp());
    }

    //<editor-fold defaultstate="collapsed" desc="Source">
    void setSource(DataSet dataSet) {
        // The reset clears the old loader and all stored samples before the new loader is created.
        // Because of this, samples from the previous data set are not kept.
        reset();
        loader = LoaderFactory.create(scheduler, dataSet, sourceRegistry, this::addSample);
    }

    /**
     * Load samples near given depth sample.
     *
     * @param depth depth
     */
    void load(PingRange depth) {
        loader.load(depth);
    }

    /**
     * Reset cache, clearing stored samples.
     */
    void reset() {
        loader.clear();
        samples.clear();
        changeNotifier.fire();
    }

    private void addSample(Sample sample) {
        samples.add(sample);
        // This fires once for each added sample.
        changeNotifier.fire();
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Getters">
    /**
     * Gets change notifier.
     *
     * @return change notifier
     */
    public ChangeNotifier getChangeNotifier() {
        return changeNotifier;
    }

    /**
     * Gets sample list.
     *
     * @return samples
     */
    public List<Sample> getSamples() {
        // Returns the live list, not a copy. Callers see later additions and clears.
        return samples;
    }

    //</editor-fold>
}
