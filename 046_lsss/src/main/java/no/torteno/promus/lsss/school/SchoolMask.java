/*
 * Keeps one PingMask per ping of a school in a map sorted by NT date key, and uses a
 * PingDataSource to turn NT dates into ping locations and echo data. Masks are saved as child
 * elements and read back from a schoolMask child. getOrCreate builds masks on demand from echo
 * data, mergeFrom combines two schools ping by ping, and getTimeRange derives the ping span from
 * the first and last keys.
 */
package no.torteno.promus.lsss.school;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.korona.data.ping.MissingPingLocation;
import no.torteno.korona.data.ping.PingData;
import no.torteno.korona.data.ping.PingLocation;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.Time;
import no.torteno.korona.data.source.PingDataSource;
import no.torteno.korona.exceptions.FormatException;
import no.torteno.promus.data.mask.PingMask;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * Masks of the pings in a school, keyed by the NT date of each ping.
 *
 */
public final class SchoolMask {

    /**
     * Mutable through setDataSource; every lookup done by getTimeRange, getOrCreate and getEchoAt
     * uses whichever source is current.
     */
    private PingDataSource dataSource;
    /**
     * The sorted map lets getTimeRange take the earliest and latest pings from its first and last
     * entries.
     */
    private final NavigableMap<NtDateKey, PingMask> pingMasks = new TreeMap<>();
    public static final String ELEMENT_NAME = "schoolMask";

    public SchoolMask(PingDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public SchoolMask(PingDataSource dataSource, Element element) {
        this.dataSource = dataSource;
        load(element);
    }

    /**
     * Writes masks in key order under a new schoolMask element.
     */
    public Element toElement() {
        Element schoolMask = DocumentHelper.createElement(ELEMENT_NAME);
        for (Map.Entry<NtDateKey, PingMask> mask : pingMasks.entrySet()) {
            schoolMask.add(mask.getValue().toElement());
        }
        return schoolMask;
    }

    private void load(Element element) {
        // Expects the parent of a schoolMask element, not the element that toElement returns,
        // because it looks up the schoolMask child itself.
        for (Element ep : element.element(ELEMENT_NAME).elements("pingMask")) {
            String pingNtDateString = ep.attributeValue("pingNtDate");
            if (pingNtDateString != null) {
                // A non-numeric attribute makes parseLong throw NumberFormatException. Masks read
                // before a failure stay in the map.
                long pingNtDate = Long.parseLong(pingNtDateString);
                pingMasks.put(new NtDateKey(pingNtDate), new PingMask(pingNtDate, ep));
            } else {
                throw new FormatException("Missing attribute pingNtDate");
            }
        }
    }

    public PingDataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(PingDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Returns EMPTY when there are no masks; otherwise it spans from the first masked ping to
     * dataSource.next of the last one, one ping past the final mask.
     */
    public PingRange getTimeRange() {
        Map.Entry<NtDateKey, PingMask> firstMask = pingMasks.firstEntry();
        Map.Entry<NtDateKey, PingMask> lastMask = pingMasks.lastEntry();
        if (firstMask == null || lastMask == null) {
            return PingRange.EMPTY;
        }

        PingLocation start = toTimestamp(firstMask.getValue().getNtDate());
        PingLocation end = toTimestamp(lastMask.getValue().getNtDate());
        return PingRange.of(start, dataSource.next(end));
    }

    public boolean isEmpty() {
        return pingMasks.isEmpty();
    }

    /**
     * Returns a copy in key order, so changes to the list do not change this mask.
     */
    public List<PingMask> getPingMasks() {
        return new ArrayList<>(pingMasks.values());
    }

    /**
     * Builds the new map before clearing the old one. If two masks share an NT date, the later one
     * in the list wins.
     */
    public void setPingMasks(List<PingMask> value) {
        NavigableMap<NtDateKey, PingMask> newMasks = new TreeMap<>();
        for (PingMask v : value) {
            newMasks.put(new NtDateKey(v.getNtDate()), v);
        }
        this.pingMasks.clear();
        this.pingMasks.putAll(newMasks);
    }

    public void put(NtDateKey entry, PingMask newMask) {
        pingMasks.put(entry, newMask);
    }

    public @Nullable
    PingMask get(NtDateKey entry) {
        return pingMasks.get(entry);
    }

    /**
     * Returns null and stores nothing when no ping exists at that NT date; otherwise a new mask
     * built from the echo is cached for later calls.
     */
    public @Nullable
    PingMask getOrCreate(NtDateKey entry) {
        PingMask mask = pingMasks.get(entry);
        if (mask == null) {
            PingData pingEchoData = fetchEcho(entry);
            if (pingEchoData != null) {
                mask = new PingMask(pingEchoData);
                pingMasks.put(entry, mask);
            }
        }
        return mask;
    }

    public @Nullable PingMask remove(NtDateKey entry) {
        return pingMasks.remove(entry);
    }

    /**
     * Resets each mask but keeps its entry; removeEmpty then drops entries whose mask is empty.
     */
    public void reset() {
        pingMasks.values().forEach(PingMask::reset);
    }

    public void removeEmpty() {
        pingMasks.values().removeIf(PingMask::isEmpty);
    }

    /**
     * Ping data at the given NT date.
     *
     * @param timestamp NT date of the ping
     *
     * @return the ping data, or null if no ping is found for the NT date.
     */
    public @Nullable PingData getEchoAt(long timestamp) {
        // Resolves the NT date through the data source; a MissingPingLocation means no ping was
        // found.
        PingLocation t = toTimestamp(timestamp);
        if (t instanceof MissingPingLocation) {
            return null;
        }
        return readEcho(t);
    }

    private @Nullable PingData fetchEcho(NtDateKey e) {
        return getEchoAt(e.getNtDate());
    }

    public PingData readEcho(PingLocation t) {
        return dataSource.readPing(t);
    }

    /**
     * Finds the ping for the NT date using Time.DEFAULT as the second search argument.
     */
    public PingLocation toTimestamp(long ntDate) {
        return dataSource.findPing(Time.fromNtDate(ntDate), Time.DEFAULT);
    }

    /**
     * Walks the source entries in key order and merges each one into this school.
     */
    public void mergeFrom(SchoolMask source) {
        source.pingMasks.forEach(this::mergeEntry);
    }

    private void mergeEntry(NtDateKey e, PingMask source) {
        PingMask mask = pingMasks.get(e);
        if (mask == null) {
            // Stores a copy, so the two schools never share a PingMask object.
            pingMasks.put(e, source.copy());
        } else {
            mask.mergeFrom(source);
        }
    }

}
