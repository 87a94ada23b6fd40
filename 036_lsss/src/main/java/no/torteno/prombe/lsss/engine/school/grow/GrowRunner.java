/*
 * Searches a list of ping times for seed samples and grows a new school from each one, keeping
 * only schools that pass every school check. A background task loads the pings in order into a
 * bounded queue while this thread takes them one by one, so loading and growing overlap. Accepted
 * schools collect in a buffer that is handed to the registry when more than a second has passed
 * since the last hand-off and once more at the end, which limits how often registry listeners
 * fire. Cancellation is checked per ping here and inside each fill.
 */
package no.torteno.prombe.lsss.engine.school.grow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import no.torteno.korona.data.model.Ping;
import no.torteno.korona.data.model.PingTime;
import no.torteno.korona.data.sequence.PingSequence;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.school.School;
import no.torteno.prombe.lsss.engine.school.grow.rule.BottomDistanceRule;
import no.torteno.prombe.lsss.engine.school.grow.rule.ExistingSchoolsRule;
import no.torteno.prombe.lsss.engine.school.grow.rule.FilterContext;
import no.torteno.prombe.lsss.engine.school.grow.rule.GrowRule;
import no.torteno.prombe.lsss.engine.school.grow.rule.PingFilter;
import no.torteno.prombe.lsss.engine.school.grow.rule.check.SchoolCheck;
import no.torteno.prombe.model.sonar.config.ChannelConfig;
import no.torteno.tools.ProgressSource;
import no.torteno.tools.Util;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.event.ProgressListener;
import no.torteno.tools.time.Stopwatch;

/**
 * Looks for new schools starting from seeds in the dataset
 */
public final class GrowRunner {

    private final PrombeEngine engine;

    /**
     * Buffer of accepted schools not yet handed to the registry; flush empties it.
     */
    private final List<School> grownSchools = new ArrayList<>();
    /**
     * Restarted only by a flush that hands off schools, so it measures the time since the last
     * hand-off.
     */
    private final Stopwatch rateMeter = Stopwatch.start();
    private ProgressListener progress = ProgressListener.none();
    private Consumer<SchoolCheck> onRejected = Util.noOp();

    public GrowRunner(PrombeEngine engine) {
        this.engine = engine;
    }

    public GrowRunner setProgress(ProgressListener progress) {
        this.progress = progress;
        return this;
    }

    public GrowRunner setOnRejected(Consumer<SchoolCheck> onRejected) {
        this.onRejected = onRejected;
        return this;
    }

    public void grow(List<PingTime> measurements, ProgressSource progressFactory, CancelToken cancellation) {
        PingSequence source = engine.getData().getActiveSequence();

        // pings are loaded in the background while the seeds are grown
        var measurementQueue = new ArrayBlockingQueue<Ping>(20);
        // Producer and consumer walk the same list in the same order, so the n-th poll() returns
        // the ping for the n-th time. The queue capacity of 20 bounds how many loaded pings wait
        // in memory.
        CompletableFuture<Void> loader = CompletableFuture.runAsync(() -> {
            for (PingTime t : measurements) {
                var m = source.getPing(t);
                if (cancellation.isCancelled()) {
                    // A non-blocking offer of an unloaded ping wakes a consumer waiting in poll().
                    // The ping is dropped if the queue is full.
                    measurementQueue.offer(m);
                    return;
                }
                m.load();
                try {
                    measurementQueue.put(m);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }, ThreadPools.BACKGROUND);

        // Checks, tracker, resolver and rule are built once per run and shared by every seed, so
        // the tracker accumulates masks across all pings of the run.
        List<SchoolCheck> checks = engine.getGrowParameters().createSchoolChecks();
        ExistingSchoolsRule tracker = new ExistingSchoolsRule(engine.getSchoolRegistry());
        FilterContext resolver = new FilterContext(engine.getData());

        GrowRule rule = engine.getGrowParameters().createRule(engine, tracker);

        ProgressListener stepProgress = progressFactory.split(measurements.size());
        for (PingTime t : measurements) {
            if (cancellation.isCancelled()) {
                measurementQueue.clear();
                return;
            }

            Ping m;
            try {
                // A loader that failed puts no more pings: its exception ends the grow.
                while ((m = measurementQueue.poll(100, TimeUnit.MILLISECONDS)) == null) {
                    if (loader.isCompletedExceptionally()) {
                        loader.join();
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }

            PingFilter crit = engine.getGrowParameters().createGrowFilter(t, resolver);

            var shoalingLayers = m.getMetadata().find(ChannelConfig.class);
            // Such a ping yields no seeds, and the continue also skips this step's progress report
            // and flush check.
            if (shoalingLayers == null) {
                continue;
            }
            var depthEq = BottomDistanceRule.bottomDepth(m);
            // Channels are numbered from 1 to the channel count inclusive.
            for (int i = 1; i <= shoalingLayers.getChannelCount(); i++) {
                var layer = m.getChannel(i);
                if (layer == null) {
                    continue;
                }
                float minDepth = engine.getSettings().minDepth.floatValue();
                float maxDepth = layer.getMaxDepth();
                // With a detected bottom the seed depth band is narrowed to the distances allowed
                // above it; e.g. bottom at 100 m with distToMinBottomRange 5 to 50 m gives depths
                // 50 to 95 m, further clipped by the minimum depth setting and the channel's
                // maximum depth.
                if (depthEq.isPresent()) {
                    var minBottomRange = engine.getGrowParameters().distToMinBottomRange.getValue();
                    minDepth = Math.max(minDepth, depthEq.get() - minBottomRange.max);
                    maxDepth = Math.min(maxDepth, depthEq.get() - minBottomRange.min);
                }
                int minDepthInd = layer.depthToIndex(minDepth);
                int maxDepthInd = layer.depthToIndex(maxDepth);
                // Sample indices run up to but not including maxDepthInd.
                for (int j = minDepthInd; j < maxDepthInd; j++) {
                    SamplePosition s = new SamplePosition(i, j);
                    // Seeds are tested with the same rule that the fill applies to every grown
                    // sample.
                    if (!rule.canGoTo(m, layer, s, null)) {
                        continue;
                    }

                    // Grow a new school from this seed
                    new GrowFiller(source, crit, rule)
                        .addSeed(t, s)
                        .fill(cancellation)
                        .ifPresent(mask -> {
                            // The mask is recorded in the tracker before the checks run, so it is
                            // recorded even when its school is rejected.
                            tracker.add(mask);

                            long schoolId = engine.getIdRegistry().getSchoolIds().next();
                            var school = new School(schoolId, t.getNtDate(), mask, engine.getGrowParameters(),
                                engine.getData().getHolder());
                            // Parameters are computed before the checks because the checks read
                            // the computed statistics.
                            engine.getSchoolRegistry().getSchoolFactory().compute(school, false);
                            for (SchoolCheck check : checks) {
                                // The first failing check is reported and ends processing of this
                                // mask; later checks are not run.
                                if (!check.accepts(school, source, null)) {
                                    onRejected.accept(check);
                                    return;
                                }
                            }
                            grownSchools.add(school);
                            progress.listen();
                        });
                }
            }
            stepProgress.listen();
            // Hands off the buffer once more than a second has passed since the last hand-off, so
            // registry listeners do not fire for every school.
            if (rateMeter.seconds() > 1) {
                flush();
            }
        }
        // Final flush so schools grown since the last hand-off reach the registry; an early return
        // on cancellation or interrupt skips it and leaves them in the buffer.
        flush();
    }

    private void flush() {
        if (grownSchools.isEmpty()) {
            return;
        }
        // The registry fires its listeners and updates parameters only for schools not yet
        // computed.
        engine.getSchoolRegistry().addSchools(grownSchools);
        grownSchools.clear();
        rateMeter.restart();
    }
}
