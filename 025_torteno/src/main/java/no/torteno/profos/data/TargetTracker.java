/*
 * Collects detections for one scan mode as beam node sets arrive, keeps them in entry sequence
 * order and streams their positions as points.
 */
package no.torteno.profos.data;

import java.util.NavigableMap;
import java.util.Optional;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.function.Consumer;
import java.util.stream.Stream;

import no.torteno.tools.geo.GeoPoint;

public final class TargetTracker implements Consumer<Optional<BeamNodes>>, StreamSource {
    private final ScanMode mode;
    /**
     * A concurrent skip-list map ordered by entry sequence through SonarEntry.compareTo, so
     * updates and streaming can run on different threads.
     */
    private final NavigableMap<SonarEntry, Contact> tracks = new ConcurrentSkipListMap<>();

    public TargetTracker(ScanMode mode) {
        this.mode = mode;
    }

    public NavigableMap<SonarEntry, Contact> getTracks() {
        return tracks;
    }

    public void update(Optional<BeamNodes> maybeNodes) {
        if (maybeNodes.isEmpty()) {
            // An empty Optional clears every track. A missing record or detection leaves the
            // tracks unchanged, and a repeated entry replaces its earlier contact.
            tracks.clear();
            return;
        }
        SonarRecord node = maybeNodes.get().forMode(mode);
        if (node == null) {
            return;
        }
        Contact contact = node.getDetection();
        if (contact == null) {
            return;
        }
        tracks.put(node.getTarget(), contact);
    }

    @Override
    public Stream<GeoPoint> streamItems() {
        return tracks.values().stream().map(Contact::getPosition);
    }

    @Override
    public void accept(Optional<BeamNodes> maybeNodes) {
        update(maybeNodes);
    }
}
