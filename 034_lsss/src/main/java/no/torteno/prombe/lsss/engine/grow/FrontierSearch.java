package no.torteno.prombe.lsss.engine.grow;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.Queue;
import java.util.TreeMap;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.util.mask.PhaseMask;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.prombe.lsss.engine.schools.BeamSet;
import no.torteno.prombe.lsss.engine.schools.SchoolMask;
import no.torteno.prombe.lsss.engine.grow.filter.CellFilter;
import no.torteno.prombe.lsss.engine.grow.filter.PingFilter;
import no.torteno.tools.concurrent.CancelToken;

/**
 * Single-threaded flood fill that grows a {@link SchoolMask} from a seed sample
 * across depth samples, beams and adjacent pings, as far as the ping and cell
 * filters allow.
 * <p>
 * The first call to {@link #collect(CancelToken)} runs the expansion.
 */
public final class FrontierSearch {

    private final DataFileSet grid;
    private final PingFilter constraint;
    private final CellFilter rules;

    /**
     * Beams are numbered 1..maxLevel. With no SectorGrid it is 0, and expand then rejects every
     * seed.
     */
    private final int maxLevel;
    /**
     * Pending samples per ping.
     */
    private final NavigableMap<PingIndex, Queue<PingPoint>> frontiers = new TreeMap<>();
    private final SchoolMask result = new SchoolMask();

    public FrontierSearch(DataFileSet grid, PingFilter constraint, CellFilter rules) {
        this.grid = grid;
        this.constraint = constraint;
        this.rules = rules;
        var angles = grid.getMetadata(SectorGrid.class);
        this.maxLevel = (angles == null) ? 0 : angles.getSectorCount();
    }

    /**
     * Enqueues a seed sample if its ping passes {@link #constraint} and its beam
     * is within range. The sample itself is tested against {@link #rules} during collection.
     *
     * @param ping Ping of the seed sample.
     * @param sample Seed sample.
     * @return This instance, for method call chaining.
     */
    public FrontierSearch expand(final PingIndex ping, PingPoint sample) {
        // The seed's depth is checked later, by enqueueAdjacent.
        if (constraint.canGoTo(ping, null) && sample.channel() <= this.maxLevel) {
            final Ping data = grid.getPing(ping);
            final Queue<PingPoint> queue = frontiers.computeIfAbsent(ping, x
                    -> new ArrayDeque<>());
            // The seed ping gets a BeamSet even if the sample is not enqueued. collect removes
            // empty sets at the end.
            final BeamSet phases = this.result.getOrCreate(data);
            enqueueAdjacent(queue, phases, sample);
        }
        return this;
    }

    /**
     * Explores all enqueued samples, ping by ping.
     *
     * @param cancel Checked before each ping.
     * @return {@link Optional#empty()} if cancelled or if nothing was found,
     *         else the grown mask.
     */
    public Optional<SchoolMask> collect(CancelToken cancel) {

        // The loop runs until every queue is drained. A ping removed here may get a new queue from
        // a neighbour later. Visited marks stop any cell from being processed twice.
        while (!frontiers.isEmpty()) {

            if (cancel.isCancelled()) {
                return Optional.empty();
            }

            final Map.Entry<PingIndex, Queue<PingPoint>> entry = frontiers.firstEntry();
            final PingIndex ping = entry.getKey();
            final Queue<PingPoint> queue = entry.getValue();

            if (!queue.isEmpty()) {
                expandFrom(ping, queue);
            }
            // Removes only this ping. Queues created during expandFrom belong to other pings.
            frontiers.remove(ping);
        }

        // Each BeamSet is reset, and empty ones are dropped. A mask with nothing left yields an
        // empty result.
        result.refreshAll();
        result.removeEmpty();
        if (result.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(result);
    }

    private void expandFrom(final PingIndex ping, final Queue<PingPoint> queue) {

        final Ping data = grid.getPing(ping);
        final BeamSet phases = result.getOrCreate(data);

        final PingIndex prevPing = grid.previous(ping);
        final Ping dataPrev = ((prevPing != null) && constraint.canGoTo(prevPing, null))
                ? grid.getPing(prevPing)
                : null;
        final Queue<PingPoint> queuePrev = (dataPrev != null)
                ? frontiers.computeIfAbsent(prevPing, x -> new ArrayDeque<>())
                : null;
        final BeamSet phasesPrev = (dataPrev != null)
                ? result.getOrCreate(dataPrev)
                : null;

        final PingIndex nextPing = grid.next(ping);
        // The ping equal to the grid bounds' end is never entered.
        final Ping dataNext = ((nextPing != null) && (!nextPing.equals(grid.getTotalRange().upper)) && constraint.canGoTo(nextPing, null))
                ? grid.getPing(nextPing)
                : null;
        final Queue<PingPoint> queueNext = (dataNext != null)
                ? frontiers.computeIfAbsent(dataNext.getPingIndex(), x -> new ArrayDeque<>())
                : null;
        final BeamSet phasesNext = (dataNext != null)
                ? result.getOrCreate(dataNext)
                : null;

        while (!queue.isEmpty()) {
            final PingPoint point = queue.remove();
            final int level = point.channel();
            final ChannelData beam = data.getChannel(level);
            assert beam != null;
            final int depth = point.sampleIndex();
            final PhaseMask phaseMask = phases.getBeam(level).getPhases();

            // A cell is tested at most once per mask, because enqueueCell marks it visited before
            // queueing.
            if (!rules.canGoTo(data, beam, point, null)) {
                phaseMask.reject(depth);
                continue;
            }

            phaseMask.accept(depth);

            // depth up/down
            if (depth > 0) {
                enqueueCell(queue, phaseMask, new PingPoint(level, depth - 1));
            }
            // Depth neighbours stay within this beam's sample count.
            if (depth < phaseMask.size() - 1) {
                enqueueCell(queue, phaseMask, new PingPoint(level, depth + 1));
            }

            // neighbouring beams in the ping
            if (level > 1) {
                // Neighbouring beams can have fewer samples, so enqueueAdjacent drops depths
                // beyond their size.
                enqueueAdjacent(queue, phases, new PingPoint(level - 1, depth));
            }
            if (level < this.maxLevel) {
                enqueueAdjacent(queue, phases, new PingPoint(level + 1, depth));
            }

            // adjacent pings
            if (phasesPrev != null) {
                // The same angle and depth index is carried to the adjacent ping, with no
                // conversion between pings.
                enqueueAdjacent(queuePrev, phasesPrev, point);
            }
            if (phasesNext != null) {
                enqueueAdjacent(queueNext, phasesNext, point);
            }
        }

    }

    private static void enqueueAdjacent(final Queue<PingPoint> queue, final BeamSet beams, final PingPoint point) {
        final PhaseMask phases = beams.getBeam(point.channel()).getPhases();
        if (point.sampleIndex() >= phases.size()) {
            return;
        }
        enqueueCell(queue, phases, point);
    }

    private static void enqueueCell(final Queue<PingPoint> queue, PhaseMask phases, PingPoint point) {
        final int depth = point.sampleIndex();
        // Marking on enqueue rather than on dequeue keeps duplicates out of the queue.
        if (!phases.isUnvisited(depth)) {
            return; // already visited
        }
        phases.markVisited(depth);
        queue.add(point);
    }
}
