/*
 * Finds schools in a list of pings and hands the valid ones to the school registry. A background
 * task loads pings into a bounded queue in list order while the caller's thread takes them one at
 * a time. For each beam of a ping, the search tries every sample in a range-limited window as a
 * seed. Each seed that passes the cell filter starts its own FrontierSearch. Grown masks become
 * schools, which are checked by every validator. Accepted schools collect in a pending list that
 * is flushed to the registry about once a second and once more at the end.
 */
package no.torteno.prombe.lsss.engine.grow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.grow.filter.BottomRangeFilter;
import no.torteno.prombe.lsss.engine.grow.filter.CellFilter;
import no.torteno.prombe.lsss.engine.grow.filter.ExclusionFilter;
import no.torteno.prombe.lsss.engine.grow.filter.PingFilter;
import no.torteno.prombe.lsss.engine.grow.filter.SchoolFilter;
import no.torteno.prombe.lsss.engine.validation.Validator;
import no.torteno.tools.progress.ProgressMonitor;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.observable.Listener;
import java.util.function.Consumer;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.Stopwatch;

/**
 * Explores a search scope to identify {@link School}s.
 */
public final class SchoolSearch {

    private final PrombeEngine context;
    /**
     * Schools that passed validation but have not yet been handed to the registry by flush.
     */
    private final List<School> pending = new ArrayList<>();
    /**
     * Measures the time since the last flush that added schools; only flush resets it.
     */
    private final Stopwatch rateMeter = new Stopwatch(true);
    /**
     * The default listeners do nothing, so setting them is optional.
     */
    private Listener onFound = () -> {};
    private Consumer<Validator> onFail = _ -> {};

    public SchoolSearch(PrombeEngine context) {
        this.context = context;
    }

    public SchoolSearch setOnFound(Listener onFound) {
        this.onFound = onFound;
        return this;
    }

    public SchoolSearch setOnFail(Consumer<Validator> onFail) {
        this.onFail = onFail;
        return this;
    }

    /**
     * The ping taken from the queue is paired with the id from searchIds by position alone, so
     * this works only because the loader puts exactly one ping per id, in the same order.
     */
    public void search(List<PingIndex> searchIds, ProgressMonitor progress, CancelToken cancel) {

        final DataFileSet grid = context.getSession().getDataSet();

        // The capacity of 20 bounds how far loading can run ahead, because put blocks while the
        // queue is full.
        final BlockingQueue<Ping> queue = new ArrayBlockingQueue<>(20);
        // load ping data ahead on a background thread
        final CompletableFuture<Void> loader = CompletableFuture.runAsync(() -> {
            for (PingIndex ping : searchIds) {
                Ping loaded = grid.getPing(ping);
                if (cancel.isCancelled()) {
                    // On cancel, the ping is offered without load or blocking and loading stops.
                    queue.offer(loaded);
                    return;
                }
                loaded.load();
                try {
                    queue.put(loaded);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }, ThreadPools.TaskPool);

        final List<Validator> validators = context.getGrowParameters().getCriteria();
        final SchoolFilter schoolFilter = new SchoolFilter(context.getSchoolRegistry());
        final ExclusionFilter exclusion = new ExclusionFilter(context.getSession());
        final CellFilter cellFilter = this.context.getGrowParameters().createCellFilter(context, schoolFilter);
        final Listener batchDone = progress.counter(searchIds.size());

        for (PingIndex ping : searchIds) {
            if (cancel.isCancelled()) {
                // Clearing frees room in the queue, so a loader blocked in put can go on and reach
                // its own cancel check.
                queue.clear();
                return;
            }
            Ping data;
            try {
                // A loader that failed puts no more pings: its exception ends the search.
                while ((data = queue.poll(100, TimeUnit.MILLISECONDS)) == null) {
                    if (loader.isCompletedExceptionally()) {
                        loader.join();
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            // The ping filter is built per seed ping, so each flood fill is limited relative to
            // the ping it started in.
            final PingFilter pingFilter = context.getGrowParameters().createPingFilter(ping, exclusion);
            SectorGrid angles = data.get(SectorGrid.class);
            // A ping without a SectorGrid is skipped, and the progress step for it is not
            // reported.
            if (angles == null) {
                continue;
            }
            var bottomRange = BottomRangeFilter.bottomRangeOf(data);

            // Beams are numbered from 1 up to the sector count inclusive, and a missing channel is
            // skipped.
            for (int angle = 1; angle <= angles.getSectorCount(); angle++) {
                var beam = data.getChannel(angle);
                if (beam == null) {
                    continue;
                }
                // The search window runs from distToMinBottomRange.hi above the bottom down to
                // distToMinBottomRange.lo above it, clipped to the transducer minimum and the
                // beam maximum. For example, min range 2, beam max 100, bottom 80 and distance
                // range 5..30 give 50..75.
                float rangeMin = context.getTransducerSettings().minRange.getFloat();
                float rangeMax = beam.getMaxRange();
                if (bottomRange.isPresent()) {
                    FloatInterval distToMinBottomRange = context.getGrowParameters().distToMinBottomRange.toRange();
                    rangeMin = Math.max(rangeMin, bottomRange.get() - distToMinBottomRange.hi);
                    rangeMax = Math.min(rangeMax, bottomRange.get() - distToMinBottomRange.lo);
                }
                int depthMin = beam.getSampleIndex(rangeMin);
                int depthMax = beam.getSampleIndex(rangeMax);
                // The end index is exclusive, so the sample at depthMax is never a seed, and an
                // inverted window gives no seeds at all.
                for (int depth = depthMin; depth < depthMax; depth++) {
                    PingPoint fwSample = new PingPoint(angle, depth);
                    // This checks the seed with the same cell filter that FrontierSearch applies,
                    // so cells it would reject never start a search.
                    if (!cellFilter.canGoTo(data, beam, fwSample, null)) {
                        continue;
                    }
                    new FrontierSearch(grid, pingFilter, cellFilter)
                            .expand(ping, fwSample)
                            .collect(cancel).ifPresent(mask -> {
                        // The mask is registered with the filter behind cellFilter before
                        // validation, so it stays registered even if the school is then rejected.
                        schoolFilter.addSchools(mask);
                        // The id is reserved before validation, so a rejected school still uses up
                        // a counter value.
                        long reservedId = this.context.getWorkFiles().getCounter().nextId();
                        School school = new School(reservedId, ping.getNtDate(), mask, this.context.getGrowParameters(), this.context.getSession().getDataSet());
                        // Parameter results are computed before the validators run.
                        this.context.getSchoolRegistry().getSerializer()
                                .compute(school, false);
                        for (Validator validator : validators) {
                            if (!validator.validate(school, grid, null)) {
                                onFail.accept(validator);
                                // Returning from the lambda drops only this school; the loop goes
                                // on with the next seed.
                                return; // rejected, not added
                            }
                        }
                        pending.add(school);
                        onFound.changed();
                    });
                }

            }
            // Progress advances once per ping that has a SectorGrid.
            batchDone.changed();
            // With nothing pending, flush returns without resetting the timer, so the check
            // repeats on every later ping until a school is found.
            if (rateMeter.elapsedSeconds() > 1) {
                flush();
            }
        }
        // The early returns on cancel or interrupt skip this call, so schools still pending then
        // never reach the registry.
        flush();

    }

    private void flush() {
        if (pending.isEmpty()) {
            return;
        }
        context.getSchoolRegistry().addSchools(pending);
        pending.clear();
        rateMeter.reset();
    }
}
