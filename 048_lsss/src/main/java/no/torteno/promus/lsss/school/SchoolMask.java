/*
 * Stores a school's masked area as one PingMask per ping time in a time-sorted map, and resolves
 * times to pings through a replaceable DataFileSet. Entries are read from and written to XML, put
 * or created on demand from the file set, merged from another mask, reset or pruned. Time-to-ping
 * lookups use the closest ping index of the current dataFileSet, so results depend on that file
 * set matching the stored times.
 */
package no.torteno.promus.lsss.school;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.ExtrapolatedPingIndex;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.region.WorkFileException;
import no.torteno.promus.core.mask.PingMask;
import no.torteno.tools.time.NTDate;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * Represents the masked area of a school as a map from ping times to ping masks.
 */
public final class SchoolMask {

    /**
     * Not final: setDataFileSet can replace it, and every later ping lookup uses the current one.
     */
    private DataFileSet dataFileSet;
    /**
     * Keyed by ping time in ascending order, so firstEntry and lastEntry give the range ends and
     * getEntries and toXml follow time order.
     */
    private final NavigableMap<Instant, PingMask> entries = new TreeMap<>();


    public static final String NAME = "schoolMask";


    public SchoolMask(DataFileSet dataFileSet) {
        this.dataFileSet = dataFileSet;
    }


    /**
     * loadFromXml reads the child named schoolMask of the given element, not the element itself,
     * while toXml returns the schoolMask element; pass its parent here.
     */
    public SchoolMask(DataFileSet dataFileSet, Element element) {
        this.dataFileSet = dataFileSet;
        loadFromXml(element);
    }


    /**
     * Appends each PingMask's own XML in ascending time order.
     */
    public Element toXml() {
        Element element = DocumentHelper.createElement(NAME);

        for (var entry : entries.entrySet()) {
            PingMask pm = entry.getValue();

            element.add(pm.toXml());
        }

        return element;
    }


    private void loadFromXml(Element element) {

        // Each pingMask child must have a pingNtDate attribute. A missing one throws
        // WorkFileException, leaving entries already read in the map, and a repeated time replaces
        // the earlier entry.
        for (var pmElement : (List<Element>) element.element(NAME).elements("pingMask")) {
            String ntDateString = pmElement.attributeValue("pingNtDate");

            if (ntDateString != null) {
                Instant ntdate = NTDate.ntDateStringToInstant(ntDateString);
                entries.put(ntdate, new PingMask(ntdate, pmElement));
            } else {
                throw new WorkFileException("Missing attribute pingNtDate");
            }
        }
    }


    public DataFileSet getDataFileSet() {
        return dataFileSet;
    }


    public void setDataFileSet(DataFileSet dataFileSet) {
        this.dataFileSet = dataFileSet;
    }


    /**
     * Uses each end mask's own ping time, not the map key. The end of the range is
     * dataFileSet.nextOrSame of the last index rather than that index itself.
     */
    public PingRange getPingRange() {
        Map.Entry<Instant, PingMask> firstEntry = entries.firstEntry();
        Map.Entry<Instant, PingMask> lastEntry = entries.lastEntry();

        // Both ends are null exactly when the map is empty, which yields EMPTY_RANGE.
        if (firstEntry != null && lastEntry != null) {
            final PingIndex firstIndex = getPingIndex(firstEntry.getValue().getPingTime());
            final PingIndex lastIndex = getPingIndex(lastEntry.getValue().getPingTime());
            return PingRange.of(firstIndex, dataFileSet.nextOrSame(lastIndex));
        } else {
            return PingRange.EMPTY_RANGE;
        }
    }


    public boolean isEmpty() {
        return this.entries.isEmpty();
    }


    /**
     * Returns a new list in time order; changing the list leaves the map unchanged, but the
     * PingMask objects are shared.
     */
    public List<PingMask> getEntries() {
        return new ArrayList<>(entries.values());
    }


    /**
     * Keys each mask by its own getPingTime, so a later mask in the list with the same time
     * replaces an earlier one.
     */
    public void setEntries(List<PingMask> entries) {

        NavigableMap<Instant, PingMask> sorted = new TreeMap<>();
        for (PingMask entry : entries) {
            sorted.put(entry.getPingTime(), entry);
        }

        this.entries.clear();
        this.entries.putAll(sorted);
    }


    /**
     * The key is taken as given and is not checked against the mask's own ping time.
     */
    public void putEntry(Instant pingNtDate, PingMask pingMask) {
        entries.put(pingNtDate, pingMask);
    }


    public @Nullable PingMask getEntry(Instant pingNtDate) {
        return entries.get(pingNtDate);
    }


    /**
     * When no mask is stored and findPing returns null, nothing is stored and null is returned;
     * otherwise a new PingMask is built from the ping and kept.
     */
    public @Nullable PingMask getOrCreateEntry(Instant pingNtDate) {
        PingMask pingMask = entries.get(pingNtDate);

        if (pingMask == null) {
            Ping ping = findPing(pingNtDate);

            if (ping != null) {
                pingMask = new PingMask(ping);
                entries.put(pingNtDate, pingMask);
            }
        }

        return pingMask;
    }


    public @Nullable PingMask removeEntry(Instant pingNtDate) {
        return entries.remove(pingNtDate);
    }


    public void resetEntries() {
        entries.values().forEach(PingMask::reset);
    }


    public void removeInvalidEntries() {
        entries.values().removeIf(PingMask::isInvalid);
    }


    /**
     * Returns null when the closest index is an ExtrapolatedPingIndex, instead of asking the file
     * set for that ping.
     */
    public @Nullable Ping findPing(Instant ntDate) {
        PingIndex index = getPingIndex(ntDate);

        if (index instanceof ExtrapolatedPingIndex)
            return null;

        return getPing(index);
    }


    public Ping getPing(PingIndex index) {
        return dataFileSet.getPing(index);
    }


    /**
     * Picks the nearest ping by time, so a time between pings resolves to a neighbour rather than
     * failing.
     */
    public PingIndex getPingIndex(Instant ntDate) {
        return dataFileSet.getClosestPingIndex(PingMapping.instantToTimeValue(ntDate), PingMapping.TIME);
    }


    /**
     * Times missing here receive a copy of the other mask, so no PingMask object is shared for
     * them; existing times are merged in place.
     */
    public void mergeFrom(SchoolMask other) {
        other.entries.forEach(this::mergeEntry);
    }


    private void mergeEntry(Instant ntDate, PingMask otherMask) {
      PingMask mask = entries.get(ntDate);

      if (mask == null)
          entries.put(ntDate, otherMask.copy());
      else
          mask.merge(otherMask);
    }
}
