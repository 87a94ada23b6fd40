package no.torteno.profos.model;

import java.util.NavigableMap;
import java.util.Optional;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.stream.Stream;

import no.torteno.tools.progress.ProgressListener;
import no.torteno.tools.geo.GeoPoint;

/**
 * Collects target info of the pings of one beam type, keyed by data entry.
 * Listens for ping pairs; an empty update clears the store.
 */
public class TrackedTargetStore implements TargetProvider, ProgressListener<Optional<PingPair>>
{
    private final BeamType beamType;
    /**
     * The skip-list map keeps targets ordered by entry index and allows reads while listen writes.
     */
    private final NavigableMap<DataEntry, TargetInfo> targets = new ConcurrentSkipListMap<>();

    public TrackedTargetStore(final BeamType beamType)
    {
        this.beamType = beamType;
    }

    public NavigableMap<DataEntry, TargetInfo> getTargets()
    {
        return targets;
    }

    /**
     * Add ping to store if it has target info.
     */
    @Override
    public void listen(final Optional<PingPair> opt)
    {
        if (opt.isEmpty()) {
            targets.clear();
            return;
        }
        final Ping ping = opt.get().getPing(beamType);
        // The pair may have no ping of this beam type. The store is then left unchanged.
        if (ping == null) {
            return;
        }
        final TargetInfo target = ping.getTarget();
        if (target != null) {
            // Keys compare by entry index, so a second target for the same index replaces the
            // first.
            targets.put(ping.getEntry(), target);
        }
    }

    @Override
    public Stream<GeoPoint> getPositions()
    {
        // Positions come out in entry index order.
        return targets.values().stream().map(TargetInfo::getPosition);
    }
}
