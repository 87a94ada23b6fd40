/*
 * Grows a region breadth-first over cells given by time slot, x, y and depth. startGrow sets a
 * time window around the seed, queues the seed and drains the queue. Each candidate taken is
 * checked by a SchoolGrowChecker and recorded as accepted or rejected in its Ping cell histogram;
 * accepted cells go to expandCell. markAndQueue only queues a depth that the cell histogram
 * contains, and it marks that depth as it queues. Subclasses supply the Ping and Datagram for each
 * slot, the expansion rule, and finish, which drain calls last.
 */
package no.torteno.promus.lsss.grow;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;

import org.jetbrains.annotations.Nullable;

import no.torteno.korona.data.element.DataHolder;
import no.torteno.korona.data.element.Datagram;
import no.torteno.korona.data.element.TimeSlot;
import no.torteno.korona.stats.distribution.DistributionFilter;
import no.torteno.korona.stats.distribution.DistributionUtil;
import no.torteno.korona.stats.distribution.Histogram;
import no.torteno.promus.data.grid.GridSpec;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.school.SchoolManager;
import no.torteno.promus.mapping.Ping;
import no.torteno.tools.concurrent.ProgressListener;

/**
 * Region grow class.
 * Explores the neighborhood of the starting point through a queue of
 * candidate cells. Each cell is tested, and if it is acceptable, its
 * neighbors are added.
 */
public abstract class RegionGrower {    
    private final GrowParameters context;
    private final GridSpec promusData;
    /**
     * Highest valid x index, one less than the grid width.
     */
    private final int maxX;
    private final int maxY;
    private final Queue<GrowthCandidate> pending = new ArrayDeque<>();
    /**
     * Set by startGrow and checked by tryEnqueue. Both are zero until a grow has started.
     */
    private long minTime;
    private long maxTime;
    private final SchoolGrowChecker engine;
    
    RegionGrower(GrowParameters state, DataHolder source, ScoreFunction fct, Optional<SchoolManager> surface, Optional<School> grower) {
        this.context = state;
        GridSpec ps = source.lookup(GridSpec.class);
        if (ps == null) {
            throw new IllegalArgumentException("Not PROMUS data");
        }
        this.promusData = ps;
        maxX = promusData.getWidth() - 1;
        maxY = promusData.getHeight() - 1;
        engine = new SchoolGrowChecker(state, promusData, fct, surface, grower, null);
    }

    long getMinTime() {
        return minTime;
    }

    long getMaxTime() {
        return maxTime;
    }
    
    protected abstract void expandCell(TimeSlot time, int x, int y, int z);
    @Nullable
    protected abstract Ping handleFor(TimeSlot time);
    public abstract void finish();

    public GrowParameters getContext() {
        return context;
    }

    /**
     * Checks the current school, then tries to grow at the given echo angle
     * and at a few depths around the given depth.
     * @return the report of the failed check, or an empty report
     */
    public Report tryGrow(ProgressListener jl, TimeSlot slot, int echoAngle, int depth) {
        // The whole school is checked first, and a failure is returned before any candidate is
        // tried.
        Report nogo = checkCurrent();
        if (nogo.hasErrors()) {
            return nogo;
        }
        // A distance of 5 gives nine candidates in this order: depth, depth-1, depth+1, and so on
        // up to depth-4 and depth+4.
        int distance = 5;
        List<GrowthCandidate> tries = new ArrayList<>();
        GrowthCandidate spec = new GrowthCandidate(slot, promusData.getX(echoAngle), promusData.getY(echoAngle), depth);
        tries.add(spec);
        for (int i = 1; i < distance; i++) {
            spec = new GrowthCandidate(slot, promusData.getX(echoAngle), promusData.getY(echoAngle), depth - i);
            tries.add(spec);
            spec = new GrowthCandidate(slot, promusData.getX(echoAngle), promusData.getY(echoAngle), depth + i);
            tries.add(spec);
        }
        // tryAll succeeds as soon as one candidate passes, and only fails when all of them fail.
        Report notAll = tryAll(tries);
        if (notAll.hasErrors()) {
            return notAll;
        }
        // Every candidate is grown, not just the one that passed. Each growCell resets the time
        // window and drains fully, and negative depths are dropped in tryEnqueue.
        for (GrowthCandidate t : tries) {
            growCell(jl, t);
        }
        return Report.empty;
    }

    public void startGrow(ProgressListener jl, TimeSlot slot, int xpos, int ypos, int layer) {
        // The window is centred on the seed: a slot time of 1000 with a time window of 50 gives
        // 950 to 1050.
        minTime = slot.getTime() - context.getTimeWindow();
        maxTime = slot.getTime() + context.getTimeWindow();
        // The seed itself gets no extra time tolerance.
        tryEnqueue(slot, xpos, ypos, layer, 0);
        drain(jl);
    }
    
    public void growAt(ProgressListener jl, TimeSlot slot, int echoAngle, int depth) {
        startGrow(jl, slot, promusData.getX(echoAngle), promusData.getY(echoAngle), depth);
    }

    public void growCell(ProgressListener jl, GrowthCandidate spec) {
        startGrow(jl, spec.slot, spec.x, spec.y, spec.z);
    }

    private void drain(ProgressListener jl) {
        // On cancellation, the candidates still queued stay in pending, and finish is still
        // called.
        while((!pending.isEmpty()) && (!jl.isCancelled())) {
            GrowthCandidate next = pending.remove();
            TimeSlot slot = next.slot;
            int x = next.x;
            int y = next.y;
            int z = next.z;
            
            Ping mapMaker = handleFor(slot);
            // Slots that have no Ping are skipped.
            if (mapMaker == null) {
                continue;
            }
            Histogram hist = mapMaker.cellByIndex(promusData.indexOf(x, y)).getHistogram();
            GrowthCandidate current = next;
            // Per-cell checks run without resetting the checker's cache, unlike the checks in
            // tryAll.
            Report canGrow = tryCell(current, false);
            if (!canGrow.hasErrors()) {
                hist.accept(z);
                expandCell(slot, x, y, z);
            } else {
                hist.reject(z);
            }
        }
        finish();
    }
    
    public void initLayers(Ping mapMaker) {
        int width = context.erodeDilateFilterWidth.intValue();
        // Beams are numbered from 1 to getBeamCount inclusive.
        for (int angle = 1; angle <= promusData.getBeamCount(); angle++) {
            DistributionFilter filter = mapMaker.filterFor(angle);
            if (filter.isEmpty()) {
                continue;
            }
            // Erosion followed by dilation of the same width is a morphological opening, which
            // removes runs narrower than the filter while keeping wider ones.
            Histogram eroded = DistributionUtil.erode(filter.getHistogram(), width);
            Histogram dilated = DistributionUtil.dilate(eroded, width);
            // The histogram is replaced in place, and refresh brings the filter up to date with
            // it.
            filter.getHistogram().copyFrom(dilated);
            filter.refresh();
        }
    }

    void expandNeighbors(TimeSlot slot, int x, int y, int z) {
        Ping handle = handleFor(slot);
        // The assert only runs with assertions enabled; a null handle would otherwise fail in
        // markAndQueue.
        assert handle != null;
        
        // x and y are bounded here. Depth has only a lower bound, because markAndQueue drops
        // depths beyond the histogram size.
        if (x > 0) {
            markAndQueue(slot, x - 1, y, z, handle);
        }
        if (x < maxX) {
            markAndQueue(slot, x + 1, y, z, handle);
        }
        if (y > 0) {
            markAndQueue(slot, x, y - 1, z, handle);
        }
        if (y < maxY) {
            markAndQueue(slot, x, y + 1, z, handle);
        }
        if (z > 0) {
            markAndQueue(slot, x, y, z - 1, handle);
        }
        markAndQueue(slot, x, y, z + 1, handle);
    }

    void tryEnqueue(TimeSlot slot, int x, int y, int z, int tolerance) {

        long time = slot.getTime();
        // tolerance widens the window on both sides: with 950 to 1050 and a tolerance of 10, a
        // slot time of 1055 is still accepted.
        if (time < minTime - tolerance || time > maxTime + tolerance) {
            return;
        }
        Ping otherHandle = handleFor(slot);
        if (otherHandle == null) {
            return;
        }

        if (x < 0 || x > maxX) {
            return;
        }
        if (y < 0 || y > maxY) {
            return;
        }
        if (z < 0) {
            return;
        }

        markAndQueue(slot, x, y, z, otherHandle);
    }

    private void markAndQueue(TimeSlot slot, int x, int y, int z, Ping mapSaver) {
        Histogram set = mapSaver.cellAt(x, y).getHistogram();

        // Depths at or beyond the histogram size are dropped without queueing.
        if (z < set.size()) {
            if (!set.contains(z)) {
                return;
            }
            set.mark(z);
            pending.add(new GrowthCandidate(slot, x, y, z));
        }
    }

    private Report tryCell(GrowthCandidate spec, boolean resetCache) {
        Datagram ele = elementFor(spec.slot);
        return engine.checkGrow(spec, resetCache, ele);
    }

    private Report tryAll(List<GrowthCandidate> tryGrow) {
        Report result = new Report();
        for (GrowthCandidate g: tryGrow) {
            // Each failing try replaces the result, so the report returned describes the last
            // candidate tried.
            result = tryCell(g, true);
            if (!result.hasErrors()) {
                return Report.empty;
            }
        }
        return result;
    }

    private Report checkCurrent() {
        return engine.checkSchool(true);
    }

    protected abstract Datagram elementFor(TimeSlot slot);
}
