/*
 * Grows one connected mask outward from seed samples by flood fill across samples, channels and
 * pings. Pending samples wait in per-ping queues held in a map sorted by ping time; fill always
 * expands the earliest ping that has a queue, and expanding a ping can feed the queues of the
 * pings just before and after it. addSeed must be called before fill; the grow rule accepts or
 * rejects each sample, while the ping filter limits which pings the fill may enter.
 */
package no.torteno.prombe.lsss.engine.school.grow;

import java.util.ArrayDeque;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.Queue;
import java.util.TreeMap;

import no.torteno.korona.data.model.PingTime;
import no.torteno.korona.data.sequence.PingSequence;
import no.torteno.korona.util.flags.SampleFlags;
import no.torteno.prombe.lsss.engine.school.PingMask;
import no.torteno.prombe.lsss.engine.school.SchoolMask;
import no.torteno.prombe.lsss.engine.school.grow.rule.GrowRule;
import no.torteno.prombe.lsss.engine.school.grow.rule.PingFilter;
import no.torteno.prombe.model.sonar.config.ChannelConfig;

/**
 * Fill mask starting from seed voxels
 */
public final class GrowFiller {

    private final PingSequence dataset;
    private final PingFilter criteria;
    private final GrowRule rule;
    private final int maxIndex;
    /**
     * Sorted by ping time, so firstEntry gives the earliest pending ping.
     */
    private final NavigableMap<PingTime, Queue<SamplePosition>> queues = new TreeMap<>();
    private final SchoolMask result = new SchoolMask();

    public GrowFiller(PingSequence dataset, PingFilter criteria, GrowRule rule) {
        this.dataset = dataset;
        this.criteria = criteria;
        this.rule = rule;

        var shoalingLayers = dataset.lookup(ChannelConfig.class);
        // Highest channel index a sample may use; channels run from 1 up to this count, and it is
        // 0 when the sequence has no ChannelConfig.
        maxIndex = shoalingLayers != null ? shoalingLayers.getChannelCount() : 0;
    }

    public GrowFiller addSeed(PingTime t, SamplePosition s) {
        // A seed on a ping the filter rejects, or above the highest channel, is ignored and leaves
        // no queue, so fill then returns empty.
        if (criteria.canGoTo(t, null) && s.getChannel() <= maxIndex) {
            var m = dataset.getPing(t);
            var queue = queues.computeIfAbsent(t, k -> new ArrayDeque<>());
            enqueueIfValid(queue, result.forPing(m), s);
        }
        return this;
    }

    public Optional<SchoolMask> fill(CancelToken cancellation) {
        while (!queues.isEmpty()) {
            if (cancellation.isCancelled()) {
                return Optional.empty();
            }
            // Expanding a later ping can add samples to the previous ping's queue, so the loop can
            // step back to an earlier time.
            var e = queues.firstEntry();
            var t = e.getKey();
            var queue = e.getValue();
            // Neighbour queues are created even when nothing reaches them; such empty queues are
            // skipped here and then removed.
            if (!queue.isEmpty()) {
                expand(t, queue);
            }
            // Removing after expand is safe because expand drains this queue and only adds to
            // other pings' queues.
            queues.remove(t);
        }
        result.finish();
        result.cleanUp();
        // A cancelled fill and a fill that included no samples both give an empty result.
        return result.isEmpty() ? Optional.empty() : Optional.of(result);
    }

    private void expand(PingTime t, Queue<SamplePosition> queue) {
        var current = dataset.getPing(t);
        var currentSegment = result.forPing(current);
        var prevT = dataset.previous(t);
        var prevM = prevT != null && criteria.canGoTo(prevT, null) ? dataset.getPing(prevT) : null;
        var prevQueue = prevM != null
            ? queues.computeIfAbsent(prevT, k -> new ArrayDeque<>())
            : null;
        var prevSegment = prevM != null ? result.forPing(prevM) : null;

        var nextT = dataset.next(t);
        // The ping at the timeline end is never entered as a next ping.
        var nextM = nextT != null && !nextT.equals(dataset.getTimeline().getEnd()) && criteria.canGoTo(nextT, null)
            ? dataset.getPing(nextT)
            : null;
        var nextQueue = nextM != null
            ? queues.computeIfAbsent(nextM.getTime(), k -> new ArrayDeque<>())
            : null;
        var nextSegment = nextM != null ? result.forPing(nextM) : null;

        while (!queue.isEmpty()) {
            var s = queue.remove();

            int layerInd = s.getChannel();
            var layer = current.getChannel(layerInd);
            assert layer != null;
            int segInd = s.getSample();
            SampleFlags map = currentSegment.forChannel(layerInd).getFlags();
            if (rule.canGoTo(current, layer, s, null)) {
                map.include(segInd);
                // Neighbours in the same channel are bounds-checked here, so enqueue is called
                // directly; the other neighbours go through enqueueIfValid because another channel
                // or ping can hold fewer samples.
                if (segInd > 0) {
                    enqueue(queue, map, new SamplePosition(layerInd, segInd - 1));
                }
                if (segInd < map.size() - 1) {
                    enqueue(queue, map, new SamplePosition(layerInd, segInd + 1));
                }
                // Channel 1 is the lowest, so there is no step below it.
                if (layerInd > 1) {
                    enqueueIfValid(queue, currentSegment, new SamplePosition(layerInd - 1, segInd));
                }
                if (layerInd < maxIndex) {
                    enqueueIfValid(queue, currentSegment, new SamplePosition(layerInd + 1, segInd));
                }

                // The same channel and sample index is tried in the adjacent pings; e.g. a sample
                // (2, 40) accepted at ping t queues (2, 40) for the previous and next pings if
                // channel 2 there has at least 41 samples.
                if (prevSegment != null) {
                    enqueueIfValid(prevQueue, prevSegment, s);
                }
                if (nextSegment != null) {
                    enqueueIfValid(nextQueue, nextSegment, s);
                }
            } else {
                // A rejected sample is marked excluded rather than left open.
                map.exclude(segInd);
            }
        }
    }

    private static void enqueueIfValid(Queue<SamplePosition> queue, PingMask mask, SamplePosition s) {
        var map = mask.forChannel(s.getChannel()).getFlags();
        if (s.getSample() < map.size()) {
            enqueue(queue, map, s);
        }
    }

    private static void enqueue(Queue<SamplePosition> queue, SampleFlags map, SamplePosition s) {
        var segInd = s.getSample();
        // Only open samples are queued, and marking them queued at once stops a second enqueue of
        // the same sample while it waits.
        if (map.isOpen(segInd)) {
            map.markQueued(segInd);
            queue.add(s);
        }
    }
}
