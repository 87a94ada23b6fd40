/*
 * Flood-fills one connected region of samples outward from seed points, across samples, channels
 * and neighbouring pings. Pending points are kept in a queue per ping, in a TreeMap ordered by
 * PingRef, and search drains the first ping's queue completely before taking the next one. For
 * each point, expand asks the GrowRule, records the sample as included or excluded in the
 * PingMask, and spreads only from included samples. Each sample is queued at most once per search,
 * because it is marked visited at the moment it is queued. The mask is built in place and returned
 * by search.
 */
package no.torteno.prombe.lsss.engine.grow;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Optional;
import java.util.Queue;
import java.util.TreeMap;

import no.torteno.korona.data.cache.PingCache;
import no.torteno.korona.data.model.Ping;
import no.torteno.korona.data.model.PingRef;
import no.torteno.korona.data.model.channel.values.ChannelData;
import no.torteno.korona.util.bits.SampleFlags;
import no.torteno.prombe.lsss.engine.schools.PingBeams;
import no.torteno.prombe.lsss.engine.schools.PingMask;
import no.torteno.prombe.lsss.engine.grow.rule.GrowRule;
import no.torteno.prombe.settings.channels.ChannelInfo;

public class GrowSearch {
    private final PingCache cache;
    /**
     * Taken from the cache metadata, and 0 when there is no ChannelInfo; with 0, enqueue drops
     * every point, because channels start at 1.
     */
    private final int maxChannel; // Number of channels in the ping configuration.
    private final GrowRule rule;

    private final NavigableMap<PingRef, Queue<PingPoint>> queues = new TreeMap<>();
    /**
     * Holds the visited, included and excluded flags for each ping's beams, and becomes the
     * search's result.
     */
    private final PingMask result = new PingMask();

    public GrowSearch(PingCache cache, GrowRule rule) {
        this.cache = cache;
        ChannelInfo bInfo = cache.getMetadata().lookup(ChannelInfo.class);
        maxChannel = bInfo == null ? 0 : bInfo.getChannelCount();        
        this.rule = rule;
    }

    public GrowSearch enqueue(PingRef ping, PingPoint pos) {
        // A point beyond the last channel is ignored silently rather than rejected.
        if (pos.channel() > maxChannel) return this;

        enqueueOn(ping, pos);
        return this;
    }

    public Optional<PingMask> search(TaskMonitor monitor) {
        while (!queues.isEmpty()) {
            // Cancellation discards the partial mask.
            if (monitor.isCancelled()) return Optional.empty();

            Map.Entry<PingRef, Queue<PingPoint>> nextPing = queues.firstEntry();
            PingRef ping = nextPing.getKey();
            expand(ping, nextPing.getValue());
            // The entry is removed only after expand, because the queue being drained is the map's
            // own value; points added later for this ping get a new queue through computeIfAbsent.
            queues.remove(ping);
        }

        result.resetAll();
        result.removeEmpty();

        // A mask that is empty after these two calls gives Optional.empty rather than an empty
        // mask.
        if (result.isEmpty()) return Optional.empty();
        return Optional.of(result);
    }

    private void expand(PingRef pingRef, Queue<PingPoint> queue) {
        Ping ping = cache.getPing(pingRef);
        PingBeams pingResult = result.getOrCreateBeams(ping);

        while (!queue.isEmpty()) {
            PingPoint start = queue.remove();
            int channel = start.channel();
            ChannelData channelData = ping.getChannel(channel);
            // Checked only when assertions are enabled.
            assert channelData != null;

            int sample = start.sampleIndex();
            SampleFlags beam = pingResult.beamAt(channel).getFlags();
            // A refused sample is flagged excluded and does not spread; since it is already
            // visited, it is never queued again.
            if (!rule.canGoTo(ping, channelData, start)) {
                beam.exclude(sample);
                continue;
            }

            beam.include(sample);
            addSampleNeighbours(queue, beam, start); // Enqueue neighbouring samples in the same channel.
            addChannelNeighbours(queue, pingResult, start); // Enqueue the same sample in adjacent channels.
            addAdjacentChannels(pingRef, start); // Enqueue adjacent pings.
        }
    }

    private static void addSampleNeighbours(final Queue<PingPoint> queue, SampleFlags beam, PingPoint ref) {
        int sample = ref.sampleIndex();
        // Keeps neighbours within 0 to size - 1; sample 0 adds only sample 1, and the last sample
        // adds only the one before it.
        if (sample > 0) {
            addIfUnvisited(queue, beam, new PingPoint(ref.channel(), sample - 1));
        }
        if (sample < beam.size() - 1) {
            addIfUnvisited(queue, beam, new PingPoint(ref.channel(), sample + 1));
        }
    }

    private void addChannelNeighbours(final Queue<PingPoint> queue, PingBeams pingBeams, PingPoint ref) {
        int channel = ref.channel();
        // Adds the same sample index in channels channel - 1 and channel + 1 within 1 to
        // maxChannel; addIfInRange drops the point if that beam is shorter.
        if (channel > 1) {
            int previous = channel - 1;
            addIfInRange(queue, pingBeams.beamAt(previous).getFlags(), new PingPoint(previous, ref.sampleIndex()));
        }
        if (channel < maxChannel) {
            int next = channel + 1;
            addIfInRange(queue, pingBeams.beamAt(next).getFlags(), new PingPoint(next, ref.sampleIndex()));
        }
    }

    private void addAdjacentChannels(PingRef current, PingPoint ref) {
        addChannelAt(current, -1, ref);
        addChannelAt(current, 1, ref);
    }

    private void addChannelAt(PingRef current, int offset, PingPoint ref) {
        // Looks up the pings at index ±1; a missing ref ends the step, and so does the ref equal
        // to the end of the cache bounds. How far growth spreads across pings is limited by the
        // rule, not here.
        PingRef neighbour = cache.getRef(current.getIndex() + offset);
        if (neighbour == null || neighbour.equals(cache.getBounds().end)) return;

        enqueueOn(neighbour, ref);
    }

    private void enqueueOn(PingRef ping, PingPoint pos) {
        Ping pingInfo = cache.getPing(ping);
        // The queue entry is created even when the point is then dropped, so search may later
        // visit this ping with an empty queue and simply remove it.
        Queue<PingPoint> queue = queues.computeIfAbsent(ping, z -> new ArrayDeque<>());
        PingBeams beams = result.getOrCreateBeams(pingInfo);
        addIfInRange(queue, beams.beamAt(pos.channel()).getFlags(), pos);
    }

    private static void addIfInRange(final Queue<PingPoint> queue, SampleFlags beam, PingPoint pos) {
        // Beams can differ in length, so a sample index that is valid in one beam may not exist in
        // another.
        if (pos.sampleIndex() >= beam.size()) return;

        addIfUnvisited(queue, beam, pos);
    }

    private static void addIfUnvisited(final Queue<PingPoint> queue, SampleFlags beam, PingPoint pos) {
        int sample = pos.sampleIndex();
        // Marking the sample visited when it is queued, not when it is expanded, stops the same
        // sample from entering the queue twice.
        if (beam.isUnvisited(sample)) {
            beam.markVisited(sample);
            queue.add(pos);
        }
    }
}
