// Stand-in for the processing engine's data file set: the pings a view shows, in time order, from one transducer.
package no.torteno.korona.data.datamanager;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import no.torteno.korona.data.grid.EchoGrid;
import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.SampleKey;
import no.torteno.korona.data.target.Target;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.param.Unit;
import no.torteno.tools.range.Range2;

import org.jetbrains.annotations.Nullable;

/**
 * Ranges are measured down from the transducer, which lies at a fixed depth.
 */
public class DataFileSet implements EchoGrid, no.torteno.korona.data.source.PingSource {
    private final long[] times;
    private final PingIndex[] pings;
    private final float transducerDepth;
    private final Map<PingIndex, Ping> data = new HashMap<>();
    private final List<Object> metadata = new ArrayList<>();
    private List<DataFile> files = List.of();

    /** The same pings (the same indices, ping data, metadata and files) as another set. */
    protected DataFileSet(DataFileSet set) {
        times = set.times;
        pings = set.pings;
        transducerDepth = set.transducerDepth;
        data.putAll(set.data);
        metadata.addAll(set.metadata);
        files = set.files;
    }

    /**
     * @param times the ping times in epoch milliseconds, ascending
     */
    public DataFileSet(long[] times, float transducerDepth) {
        this(times, new GeoPoint[times.length], transducerDepth);
    }

    /**
     * @param times     the ping times in epoch milliseconds, ascending
     * @param positions each ping's position, or null where it has none
     */
    public DataFileSet(long[] times, @Nullable GeoPoint[] positions, float transducerDepth) {
        this(times, positions, new double[times.length], transducerDepth);
    }

    /**
     * @param distances each ping's distance sailed, ascending
     */
    public DataFileSet(long[] times, @Nullable GeoPoint[] positions, double[] distances, float transducerDepth) {
        this.times = times.clone();
        this.transducerDepth = transducerDepth;
        pings = new PingIndex[times.length];
        for (int i = 0; i < times.length; i++) {
            pings[i] = new PingIndex(i, Instant.ofEpochMilli(times[i]), positions[i], distances[i]);
        }
    }

    /**
     * The set of these pings (in time order), each kept with its index.
     */
    public DataFileSet(List<Ping> pings, float transducerDepth) {
        this(pings.stream().mapToLong(Ping::getTimeMillis).toArray(),
                pings.stream().map(Ping::getPosition).toArray(GeoPoint[]::new),
                pings.stream().mapToDouble(Ping::getDistance).toArray(), transducerDepth);
        for (int i = 0; i < pings.size(); i++) {
            data.put(this.pings[i], pings.get(i));
            pings.get(i).setPingIndex(this.pings[i]);
        }
    }

    /** The ping of an index, or null when the set holds no ping data for it. */
    @Nullable
    public Ping getPing(PingIndex index) {
        return data.get(index);
    }

    /** The ping of the index numbered so (counted from 0 in this set), or null outside the set or with no data. */
    @Nullable
    public Ping getPing(long pingNumber) {
        return pingNumber >= 0 && pingNumber < pings.length ? data.get(pings[(int) pingNumber]) : null;
    }

    /** The index numbered so (counted from 0 in this set), or null outside the set. */
    @Nullable
    public PingIndex getPingIndex(long pingNumber) {
        return pingNumber >= 0 && pingNumber < pings.length ? pings[(int) pingNumber] : null;
    }

    /** The ping before, or null at the first. */
    @Nullable
    public PingIndex previous(PingIndex index) {
        int i = index.getPingNumber() - 1;
        return i >= 0 && i < pings.length ? pings[i] : null;
    }

    /** The ping after, or null at the last. */
    @Nullable
    public PingIndex next(PingIndex index) {
        int i = index.getPingNumber() + 1;
        return i >= 0 && i < pings.length ? pings[i] : null;
    }

    /** What the set's data carries as a whole (the beam geometry of its configuration, say): the first of that type, or null. */
    @Nullable
    public <T> T getMetadata(Class<T> type) {
        return metadata.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    /** {@link #getMetadata}, else the component of that type in the set-up of its first ping with data, or null. */
    @Nullable
    public <T> T get(Class<T> type) {
        T item = getMetadata(type);
        for (int i = 0; item == null && i < pings.length; i++) {
            Ping ping = data.get(pings[i]);
            item = ping == null || ping.getSetup() == null ? null : ping.getSetup().getComponent(type);
        }
        return item;
    }

    public void addMetadata(Object item) {
        metadata.add(item);
    }

    public boolean isEmpty() {
        return times.length == 0;
    }

    public double getFirst(PingMapping mapping) {
        return mapping.positionOf(pings[0]);
    }

    public double getLast(PingMapping mapping) {
        return mapping.positionOf(pings[pings.length - 1]);
    }

    /** Each ping's position in a quantity, in ping order. */
    private double[] positions(PingMapping mapping) {
        return Arrays.stream(pings).mapToDouble(mapping::positionOf).toArray();
    }

    /**
     * The ping at the given position: the last ping at or before it, or null outside the first and last ping.
     */
    @Nullable
    public PingIndex getContainingPingIndex(double value, PingMapping mapping) {
        double[] values = positions(mapping);
        if (isEmpty() || value < values[0] || value > values[values.length - 1]) {
            return null;
        }
        int index = Arrays.binarySearch(values, value);
        if (index < 0) {
            index = -index - 2;
        }
        return pings[index];
    }

    /**
     * The ping nearest to the given position (the earlier of two equally near), the first or last ping outside them.
     */
    public PingIndex getClosestPingIndex(double value, PingMapping mapping) {
        double[] values = positions(mapping);
        int index = Arrays.binarySearch(values, value);
        if (index >= 0) {
            return pings[index];
        }
        int after = -index - 1;
        if (after == 0 || after < values.length && values[after] - value < value - values[after - 1]) {
            return pings[Math.min(after, values.length - 1)];
        }
        return pings[after - 1];
    }

    @Override
    @Nullable
    public PingIndex find(SampleKey key, SampleKey match) {
        if (isEmpty()) {
            return null;
        }
        if (match == SampleKey.NEAREST) {
            PingIndex within = getContainingPingIndex(key.getTime(), PingMapping.TIME);
            return within == null ? null : getClosestPingIndex(key.getTime(), PingMapping.TIME);
        }
        int index = Arrays.binarySearch(times, key.getTime());
        if (index < 0) {
            index = match == SampleKey.START ? -index - 1 : -index - 2;
        }
        return pings[Math.clamp(index, 0, pings.length - 1)];
    }

    @Override
    @Nullable
    public PingIndex find(long pingNumber, SampleKey match) {
        if (isEmpty() || match == SampleKey.EXACT && (pingNumber < 0 || pingNumber >= pings.length)) {
            return null;
        }
        return pings[Math.clamp(pingNumber, 0, pings.length - 1)];
    }

    /** The set is its own navigator. */
    @Override
    public DataFileSet getNavigator() {
        return this;
    }

    /** The index of that ping number, or null when the set has none. */
    @Nullable
    public PingIndex find(long pingNumber) {
        return find(pingNumber, SampleKey.EXACT);
    }

    /** {@link #find(long, SampleKey)} by ping number. */
    @Nullable
    public PingIndex findByPing(long pingNumber, SampleKey match) {
        return find(pingNumber, match);
    }

    /** A set of no pings. */
    public static DataFileSet empty() {
        return new DataFileSet(List.of(), 0);
    }

    /** The ping nearest to an offset in a unit ({@link Unit#BASE}: epoch milliseconds); null for an empty set. */
    @Nullable
    public PingIndex nearestPosition(Unit.Amount offset, Unit unit) {
        return isEmpty() ? null : getClosestPingIndex(PingMapping.ofTime(offset.value()), PingMapping.TIME);
    }

    /** The last ping at or before an offset, the first ping before it; null for an empty set. */
    @Nullable
    public PingIndex floorPosition(Unit.Amount offset, Unit unit) {
        if (isEmpty()) {
            return null;
        }
        PingIndex floor = getContainingPingIndex(PingMapping.ofTime(offset.value()), PingMapping.TIME);
        return floor != null ? floor : offset.value() < times[0] ? pings[0] : pings[pings.length - 1];
    }

    /** A position at or past the end as the last ping of the set. */
    public PingIndex clampEnd(PingIndex end) {
        return isEmpty() || end.compareTo(pings[pings.length - 1]) <= 0 ? end : pings[pings.length - 1];
    }

    /** The ping's data at an index ({@link #getPing(PingIndex)}); null when the set holds none there. */
    @Nullable
    public Ping itemAt(PingIndex position) {
        return getPing(position);
    }

    /** The ping numbered so in this set; null outside it. */
    @Nullable
    public PingIndex positionAt(long index) {
        return getPingIndex(index);
    }

    /** {@link #getTotalRange()}. */
    public PingRange getRange() {
        return getTotalRange();
    }

    /**
     * From the first ping up to its end, one past the last ping (numbered so, at the last ping's time and place),
     * as a range's end is exclusive; empty for a set of no pings.
     */
    public PingRange getTotalRange() {
        if (pings.length == 0)
            return PingRange.EMPTY;
        PingIndex last = pings[pings.length - 1];
        return PingRange.ofUnsorted(pings[0],
                new PingIndex(pings.length, last.getInstant(), last.getPosition(), last.getDistance()));
    }

    /** The data files the pings were read from, in load order; none for a set made of pings alone. */
    public List<DataFile> getFiles() {
        return files;
    }

    public void setFiles(List<DataFile> files) {
        this.files = List.copyOf(files);
    }

    /** The pings of a data file (those whose time it contains), from the first to the last; EMPTY when none. */
    public PingRange getRange(DataFile file) {
        List<PingIndex> inFile = Arrays.stream(pings).filter(p -> file.containsTime(p.getNtDate())).toList();
        return inFile.isEmpty() ? PingRange.EMPTY : PingRange.ofUnsorted(inFile.getFirst(), inFile.getLast());
    }

    /** The sets the pings come from: this one, as the stand-in reads each set's pings together. */
    public List<DataFileSet> getSources() {
        return List.of(this);
    }

    /** The set's pings: {@link #getPingIndices()}. */
    public List<PingIndex> getPingStamps() {
        return getPingIndices();
    }

    /**
     * All its pings, in time order.
     */
    public List<PingIndex> getPingIndices() {
        return List.of(pings);
    }

    /**
     * The pings of a range, its begin and end included (up to the last ping for the end of {@link #getTotalRange}).
     */
    public List<PingIndex> getPingIndices(Range2<PingIndex> range) {
        return Arrays.asList(pings).subList(range.lower.getPingNumber(),
                Math.min(range.upper.getPingNumber() + 1, pings.length));
    }

    /**
     * The pings of a range from its begin up to its end, the end excluded (the pings of an interval whose end is
     * the next interval's begin).
     */
    public List<PingIndex> slotsIn(Range2<PingIndex> range) {
        return Arrays.asList(pings).subList(range.lower.getPingNumber(), range.upper.getPingNumber());
    }

    /** The targets its pings hold as items, in time order. */
    public List<Target> getTargets() {
        return Arrays.stream(pings).map(data::get).filter(Objects::nonNull)
                .flatMap(ping -> ping.getItems(Target.class).stream()).toList();
    }

    /**
     * The range below the transducer of a depth below the surface.
     */
    public float toRange(float depth) {
        return depth - transducerDepth;
    }
}
