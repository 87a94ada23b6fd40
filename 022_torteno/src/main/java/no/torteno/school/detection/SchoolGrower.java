/*
 * Grows detected regions across pings by flood fill. Seeds from addPing or addMask are queued, and
 * grow tests each queued cell with the filter, marking it accepted or rejected. An accepted cell
 * queues its four in-ping neighbours and its projections into nearby pings. Per-ping masks live in
 * one MaskMap, created lazily by addCandidate and shared by every step. Call order is seeds first,
 * then grow, then collectMasks, which hands back the live map rather than a copy.
 */
package no.torteno.school.detection;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import no.torteno.grid.filter.CellFilter;
import no.torteno.grid.transform.Transform;
import no.torteno.korona.util.state.CellStates;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.Cell;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.Direction;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingCache;
import no.torteno.profos.model.Point;
import no.torteno.sonar.data.ping.mask.PingMask;
import no.torteno.tools.MathUtils;
import no.torteno.tools.Pair;
import no.torteno.tools.concurrent.CancelToken;

public final class SchoolGrower {

    /**
     * Cells wait here for the filter test in first-in first-out order, so growth spreads outward
     * breadth first.
     */
    private final Queue<QueuedPing> queue = new ArrayDeque<>();
    private final MaskMap masks = new MaskMap();
    private final PingCache grid;
    private final ProfosTransducerSettings geometry;
    private final CellFilter filter;
    /**
     * scanDirection's loop runs from 0 through maxDistance inclusive, so up to maxDistance + 1
     * pings are visited each way.
     */
    private final int maxDistance;
    /**
     * Transforms are cached per ordered (from, to) ping pair for the grower's whole lifetime; the
     * map is never cleared.
     */
    private final Map<Pair<DataEntry, DataEntry>, Transform> transforms = new HashMap<>();

    public SchoolGrower(int maxDistance, CellFilter filter, PingCache grid, ProfosTransducerSettings geometry) {
        this.maxDistance = maxDistance;
        this.filter = filter;
        this.grid = grid;
        this.geometry = geometry;
    }

    public MaskMap collectMasks() {
        masks.resetMasks();
        return masks;
    }

    public void addPing(DataEntry key, Cell query) {
        addCandidate(key, query.getBeam(), query.getSample());
    }

    public void addMask(DataEntry key, PingMask mask) {
        mask.forEachSample((beam, sample) -> addCandidate(key, beam, sample));
    }

    public void grow(CancelToken cancel) {
        while (!queue.isEmpty()) {
            if (cancel.isCancelled()) {
                // On cancel every mask is dropped, so a later collectMasks returns an empty map.
                masks.getMasks().clear();
                return;
            }
            QueuedPing current = queue.remove();
            // Masks put here by addCandidate are PingMask instances, which is what this cast
            // relies on.
            PingMask mask = (PingMask) masks.getMask(current.key());
            if (mask == null) {
                continue;
            }
            CellStates bits = mask.getBeam(current.beam()).getStates();
            Ping ping = grid.getPing(current.key());
            // A cell that passes is accepted and expands. A cell that fails is rejected and stays
            // a dead end: only unknown cells are ever queued, so it is never tested again.
            if (filter.accepts(ping, current.beam(), current.sample())) {
                bits.markAccepted(current.sample());
                addNeighbours(current.key(), current.beam(), current.sample());
            } else {
                bits.markRejected(current.sample());
            }
        }
        // Once the queue is drained, the grow states are reset and masks left empty are removed.
        masks.resetMasks();
        masks.removeEmptyMasks();
    }

    private void addNeighbours(DataEntry key, int beam, int sample) {
        scanDirection(key, Direction.BACKWARD, beam, sample);
        scanDirection(key, Direction.FORWARD, beam, sample);
        addCandidate(key, beam - 1, sample);
        addCandidate(key, beam + 1, sample);
        addCandidate(key, beam, sample - 1);
        addCandidate(key, beam, sample + 1);
    }

    private void scanDirection(DataEntry key, Direction direction, int beam, int sample) {
        DataEntry current = key;
        // Example: with maxDistance 10, up to 11 pings are visited per direction. The scan stops
        // early at the end of the data or at the first ping the filter rejects as a whole, so
        // growth never jumps over such a ping.
        for (int step = 0; step <= maxDistance; ++step) {
            current = grid.findNeighbor(current, direction);
            if (current == null) {
                break;
            }
            if (!filter.accepts(current)) {
                break;
            }
            traceSegment(key, beam, sample, current);
        }
    }

    private void traceSegment(DataEntry key, int beam, int sample, DataEntry key1) {
        Transform transform = getTransform(key, key1);
        // The cell's edge from beam to beam + 1, at the middle of the sample, is mapped into
        // key1's coordinates. There, radius becomes a sample and angle becomes a beam.
        Point p1 = transform.transformCoord(new Point(beam, sample + 0.5));
        Point p2 = transform.transformCoord(new Point(beam + 1, sample + 0.5));
        double b1 = Math.min(p1.getRadius(), p2.getRadius());
        double b2 = Math.max(p1.getRadius(), p2.getRadius());
        double a1 = Math.min(p1.getAngle(), p2.getAngle());
        double a2 = Math.max(p1.getAngle(), p2.getAngle());
        int nAngles = grid.getPing(key1).getFrame().getRows();
        // Example with 64 rows: angles 2 and 62 span 60, which is more than 32, so the segment
        // becomes 62 to 66. With a small radius span, the five steps then give beams 62, 62, 63, 0
        // and 1 after the modulo below.
        if (a2 - a1 > nAngles / 2.0) {
            // Transformed ping is split because it moved over the angle boundary (e.g. 0-360)
            double temp = a1;
            a1 = a2;
            a2 = temp + nAngles;
        }
        // There is one step per whole unit of the larger span, plus one, so a zero-length segment
        // still yields one candidate. The end point itself is never reached by j.
        int nSteps = (int) Math.max(b2 - b1, a2 - a1) + 1;
        double dAngle = (a2 - a1) / nSteps;
        double dRadius = (b2 - b1) / nSteps;
        for (int j = 0; j < nSteps; ++j) {
            int newSample = (int) (b1 + j * dRadius);
            int newBeam = (int) (a1 + j * dAngle) % nAngles;
            addCandidate(key1, newBeam, newSample);
        }
    }

    private Transform getTransform(DataEntry from, DataEntry to) {
        Pair<DataEntry, DataEntry> pair = new Pair<>(from, to);
        Transform transform = transforms.get(pair);
        if (transform == null) {
            Ping dp1 = grid.getPing(from);
            Ping dp2 = grid.getPing(to);
            transform = Transform.create(geometry, dp1, dp2);
            transforms.put(pair, transform);
        }
        return transform;
    }

    private void addCandidate(DataEntry key, int beam, int sample) {
        PingMask mask = (PingMask) masks.getMask(key);
        if (mask == null) {
            Ping dp = grid.getPing(key);
            mask = new PingMask(dp);
            masks.putMask(key, mask);
        }
        // Beams outside the mask are dropped, except for omni keys, where the index is wrapped
        // back into range instead.
        if (beam < 0 || beam >= mask.getBeamCount()) {
            if (!key.isOmni()) {
                return; // Out of range
            }
            // Wrap the beam index around for circular keys
            beam = MathUtils.wrapIndex(beam, mask.getBeamCount());
        }
        if (sample < 0 || sample >= mask.getSampleCount()) {
            return; // Out of range
        }

        CellStates bits = mask.getOrCreateBeam(beam).getStates();
        if (bits.isUnknown(sample)) { // Never visited before
            // The cell is marked queued before it is added, so later calls for the same cell do
            // not queue it again before a reset.
            bits.markQueued(sample);
            queue.add(new QueuedPing(key, beam, sample));
        }
    }
}
