/*
 * Runs the aspect computation for a school. Every ping of its current volumes gets filter ranges
 * from that ping's sample spans and, unless already processed, a per-ping computation stored by
 * ping time in a SchoolParameters map. The ping at the selected time slot is handled and awaited
 * first, and the rest follow. Entries whose notifyPings() is null are then pruned, the combined
 * all-pings step runs, and the pings are unloaded. The results are loaded back into the school
 * unless the listener was cancelled.
 */
package no.torteno.promus.lsss.school;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import no.torteno.korona.data.echogram.PingData;
import no.torteno.korona.data.echogram.TimeSlot;
import no.torteno.korona.data.echogram.beam.samples.SampleSpan;
import no.torteno.korona.processing.filter.DistributionFilter;
import no.torteno.promus.config.grid.GridSpec;
import no.torteno.promus.ping.Ping;
import no.torteno.promus.ping.PingPositionCalculator;
import no.torteno.tools.event.Listener;
import no.torteno.tools.task.ProgressListener;
import no.torteno.tools.task.RunnableWrapper;
import no.torteno.tools.task.TaskExecutors;

public class AspectComputer {
    private AspectComputer() {
    }

    public static void compute(School inp, ProgressListener listener, TimeSlot ts, PingPositionCalculator calculator, GridSpec squareSize, SaveJobScheduler saver) {
        SchoolParameters previous = inp.getComputation();
        computeAll(previous, inp, listener, ts, calculator, squareSize, TaskExecutors.SHARED, saver);
        if(!listener.isCancelled()) {
            inp.loadParameters(previous, inp.getGrowParams());
        }
    }

    private static void computeAll(SchoolParameters params, School school, ProgressListener listener, TimeSlot ts, PingPositionCalculator calculator, GridSpec squareSize, Executor execution, SaveJobScheduler saver) {
        List<Ping> pings = school.getCurrentVolumes().getPings();

        ProgressListener progress = new ProgressListener();
        // Each task is wrapped by the caller's listener and then by the local tracker, whose
        // awaitAll() serves as the barrier between phases.
        RunnableWrapper wrapper = r -> progress.createManagedRunnable(listener.createManagedRunnable(r));

        boolean extendedParams = school.getGrowParams().extendedParameterSet.getValue();
        // One step per ping per model count, plus one for the direct listen() call after the
        // combined step; 10 pings with a count of 3 give 31.
        int pingCount = pings.size() * school.getModel().countPings(extendedParams) + 1;
        Listener reporter = new ProgressReporter(pingCount, school);
        // A full grow is done when there are no per-ping results yet or the school is not marked
        // aspect-complete.
        boolean fullGrow = params.getPingsByDate().isEmpty() || !school.isAspectComplete();

        // process the selected time slot first and wait for it
        Ping focus = null;
        // Handles only the first ping whose time equals the slot's ping time, and waits for its
        // tasks before breaking.
        for (Ping ping : pings) {
            if(listener.isCancelled()) {
                return;
            }

            if (ping.getTime() != ts.getPingTime()) {
                continue;
            }
            focus = ping;
            PingData data = school.getCurrentVolumes().getPingData(ping.getTime());
            applyAspectData(ping, data);
            if (!ping.isProcessed()) {
                computeSchool(school, params, listener, execution, wrapper, reporter, fullGrow, ping, calculator, data);
            }

            progress.awaitAll();
            break;
        }

        // then all remaining pings
        for (Ping ping : pings) {
            if(listener.isCancelled()) {
                return;
            }

            // Skips the focus ping; if no ping matched the slot, focus is null and every ping is
            // handled here.
            if (!ping.equals(focus)) {
                PingData aHeart = school.getCurrentVolumes().getPingData(ping.getTime());
                applyAspectData(ping, aHeart);
                if (ping.isProcessed()) {
                    continue;
                }

                computeSchool(school, params, listener, execution, wrapper, reporter, fullGrow, ping, calculator, aHeart);
            }
        }

        // Keys are collected first, since removing from the map while iterating its entry set
        // could throw ConcurrentModificationException.
        List<Long> bullshitPings = new ArrayList<>();
        for (Map.Entry<Long, PerPing> entry : params.getPingsByDate().entrySet()) {
            if(entry.getValue().notifyPings() == null) {
                bullshitPings.add(entry.getKey());
            }
        }
        for (Long aLong : bullshitPings) {
            params.getPingsByDate().remove(aLong);
        }

        progress.awaitAll();

        if(listener.isCancelled()) {
            return;
        }

        // Runs only after the awaitAll() above and a second cancellation check.
        params.getAllPings().compute(school, calculator.getPositions(), execution, wrapper, listener, fullGrow, squareSize, saver);

        progress.awaitAll();
        reporter.listen();

        params.unloadPings();
    }

    /**
     * A span with start 10 and length 5 gives bounds 10 to 15. Filter keys with no span keep their
     * bounds, and already processed pings are updated too.
     */
    private static void applyAspectData(Ping ping, PingData aHeart) {
        for (Map.Entry<Integer, DistributionFilter> entry : ping.getFilters().entrySet()) {
            SampleSpan heartData = aHeart.getSampleSpan(entry.getKey());
            if (heartData != null) {
                entry.getValue().getRange().setBounds(heartData.getStart(), heartData.getLength() + heartData.getStart());
            }
        }
    }

    /**
     * Reuses the stored entry for the ping's time, or creates and stores one from the school's
     * model and extended-parameter flag, then runs its computation.
     */
    public static void computeSchool(School school, SchoolParameters params, ProgressListener listener, Executor execution, RunnableWrapper wrapper, Listener reporter, boolean fullGrow, Ping ping, PingPositionCalculator calculator, PingData aHeart) {
        PerPing perPing = params.getPingsByDate().get(ping.getTime());
        if(perPing == null) {
            boolean extendedParams = school.getGrowParams().extendedParameterSet.getValue();
            perPing= new PerPing(school.getModel(), ping.getTime(), extendedParams);
            params.getPingsByDate().put(ping.getTime(), perPing);
        }
        perPing.compute(school, ping, aHeart, calculator, execution, wrapper, listener, reporter, fullGrow);
    }
}
