/*
 * Finds schools in one station. A background task loads pings in order into a bounded queue, while
 * the calling thread takes them one at a time and starts a GrowSearch at each sample whose Sv lies
 * in the volume range. It turns each accepted mask into a School for the result sink. A single
 * ChannelStateRule is shared by every search in the run, and each found mask is fed back into it
 * through markChanged. Cancellation through the monitor stops both the loader and the growing
 * loop.
 */
package no.torteno.prombe.lsss.engine.grow;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import no.torteno.korona.data.cache.PingCache;
import no.torteno.korona.data.model.Ping;
import no.torteno.korona.data.model.PingRef;
import no.torteno.korona.data.model.Station;
import no.torteno.korona.data.model.channel.values.ChannelData;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.grow.rule.ChannelStateRule;
import no.torteno.prombe.lsss.engine.grow.rule.GrowRule;
import no.torteno.prombe.lsss.engine.filter.acceptance.Acceptance;
import no.torteno.prombe.settings.channels.ChannelInfo;
import no.torteno.tools.ProgressFactory;
import no.torteno.tools.concurrent.TaskMonitor;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.progress.ProgressMeasurer;
import no.torteno.tools.range.FloatRange;
import no.torteno.tools.range.Interval;

public class GrowRunner {
    private final PrombeEngine engine;

    public GrowRunner(PrombeEngine engine) {
        this.engine = engine;
    }

    public void grow(Station station, ProgressFactory factory, TaskMonitor monitor) {
        PingCache cache = engine.getGeometry().getCache();
        // The capacity of 20 bounds how far the loader runs ahead; put blocks while the queue is
        // full.
        BlockingQueue<Ping> workForPing = new ArrayBlockingQueue<>(20);
        // Loads the pings in the background, ahead of the growing below.
        CompletableFuture<Void> loader = CompletableFuture.runAsync(() -> {
            // The loader walks the same refs in the same order as the loop below, so each poll()
            // returns the ping for the current ref.
            for (PingRef se : cache.getRefs((Interval) station)) {
                Ping ping = cache.getPing(se);
                // Once cancelled, the ping is offered without being loaded, so a consumer still
                // waiting in poll can wake; offer drops the ping if the queue is full.
                if (monitor.isCancelled()) {
                    workForPing.offer(ping);
                    break;
                }
                // Loading happens on the background thread, before the ping is handed over.
                ping.load();
                try {
                    workForPing.put(ping);
                } catch (InterruptedException ex) {
                    // Restores the interrupt flag and stops loading.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }, ThreadPools.BACKGROUND);

        // Created once and used for every mask found in this station.
        Acceptance acceptance = engine.getFilterCache().createChannelRule();
        // One instance is shared by every search in the run, so its per-ping state, and the masks
        // passed to markChanged, carry over from seed to seed.
        ChannelStateRule channelStateRule = new ChannelStateRule(engine.getResultSink());

        // Sized by station.size() and advanced once for each ping that reaches the end of the
        // loop; pings skipped for missing ChannelInfo do not advance it.
        ProgressMeasurer progressMeasurer = factory.create(station.size());
        for (PingRef se : cache.getRefs((Interval) station)) {
            if (monitor.isCancelled()) {
                // Clearing the queue unblocks a loader waiting in put, which then sees the
                // cancellation itself and stops.
                workForPing.clear();
                return;
            }
            Ping ping;
            try {
                // A loader that failed puts no more pings: its exception ends the growing.
                while ((ping = workForPing.poll(100, TimeUnit.MILLISECONDS)) == null) {
                    if (loader.isCompletedExceptionally()) {
                        // join rethrows the loader's failure wrapped in a CompletionException,
                        // which leaves this method.
                        loader.join();
                    }
                }
            } catch (InterruptedException ex) {
                // Restores the interrupt flag and leaves the loop; the method then returns
                // normally.
                Thread.currentThread().interrupt();
                break;
            }

            // Rebuilt for each ping because SampleRangeRule centres its window on se;
            // channelStateRule comes last, so it is consulted only for samples the other rules
            // accept.
            GrowRule growRule = engine.getFilterCache()
                .createRule(se, engine.getTransducerSettings())
                .and(channelStateRule);
            FloatRange thresholds = engine.getFilterCache().volumeRange();
            ChannelInfo bInfo = ping.getMetadata().lookup(ChannelInfo.class);
            // A ping without ChannelInfo yields no seeds.
            if (bInfo == null) {
                continue;
            }

            int channelCount = bInfo.getChannelCount();
            // Channels run from 1 to channelCount inclusive, which matches PingPoint's rule that
            // channels start at 1.
            for (int channel = 1; channel <= channelCount; channel++) {
                ChannelData channelData = ping.getChannel(channel);
                if (channelData == null) continue;

                float[] sv = channelData.getSvValues();
                for (int i = 0; i < sv.length; i++) {
                    // Only samples whose Sv lies in the range start a search; if the range is -58
                    // to -35 dB, a sample at -40 starts one and a sample at -70 does not.
                    if (!thresholds.contains(sv[i])) continue;

                    // Each seed gets a fresh search, so samples visited by earlier searches are
                    // avoided only through channelStateRule.
                    GrowSearch pingGrow = new GrowSearch(cache, growRule);
                    pingGrow.enqueue(se, new PingPoint(channel, i));
                    pingGrow.search(monitor)
                        .ifPresent(mask -> {
                            // A rejected mask produces no School.
                            if (acceptance.isAcceptable(mask, cache)) {
                                School school = new School(se.getSource(), mask, engine.getGeometry().getGrid());

                                engine.getResultSink().add(school);
                            }
                            // Runs for rejected masks as well as accepted ones, merging each mask
                            // into the per-ping states the rule already holds.
                            channelStateRule.markChanged(mask);
                        });
                }
            }
            progressMeasurer.listen();
        }
    }
}
