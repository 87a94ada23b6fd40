package no.torteno.promus.lsss.school;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.data.DataException;
import no.torteno.korona.data.echo.EchoData;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.tools.time.NtTime;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

/**
 * Contains the mask for a school, kept as one ping mask per ping.
 */
public final class SchoolMask {

    private DataContext source;
    /**
     * Sorted by NtDate, so firstEntry and lastEntry give the ends used by getExtent. Each NtDate
     * holds at most one ping mask.
     */
    private final NavigableMap<NtDate, PingMaskSet>
            pings = new TreeMap<>();
    public static final String schoolMaskElementName = "schoolMask";

    /**
     * Create a school mask from a data source
     *
     * @param source The source of the school mask
     */
    public SchoolMask(DataContext source) {
        this.source = source;
    }

    /**
     * Create a school mask from an XML element
     *
     * @param source The source of the school mask
     * @param ele    The element that contains the school mask element
     */
    public SchoolMask(DataContext source, Element ele) {
        this.source = source;
        load(ele);
    }

    public Element toElement() {
        Element ele = DocumentHelper.createElement(schoolMaskElementName);
        // Ping masks are written in NtDate order.
        for (Map.Entry<NtDate, PingMaskSet> entry : pings.entrySet()) {
            PingMaskSet pingMask = entry.getValue();
            Element pingMaskElement = pingMask.toElement();
            ele.add(pingMaskElement);
        }
        return ele;
    }

    /**
     * Load the school mask from an xml element
     *
     * @param ele The element that contains the school mask element
     */
    private void load(Element ele) {
        Element schoolMaskElement = ele.element(schoolMaskElementName);
        // A ping mask without pingNtDate throws DataException. Masks read before it stay in the
        // map.
        for (Element pingMaskEle : schoolMaskElement.elements("pingMask")) {
            String ntDateText = pingMaskEle.attributeValue("pingNtDate");
            if (ntDateText != null) {
                long ntDate = Long.parseLong(ntDateText);
                NtDate ntDate1 = new NtDate(ntDate);
                PingMaskSet pingMask = new PingMaskSet(
                        ntDate,
                        pingMaskEle
                );
                pings.put(ntDate1, pingMask);
            } else {
                throw new DataException("Missing attribute pingNtDate");
            }
        }
    }

    /**
     * @return The source of data for the school mask
     */
    public DataContext getSource() {
        return source;
    }

    /**
     * Set the source
     *
     * @param source the source of data for the school
     */
    public void setSource(DataContext source) {
        this.source = source;
    }

    public PingRange getExtent() {
        Map.Entry<NtDate, PingMaskSet> firstPing = pings.firstEntry();
        Map.Entry<NtDate, PingMaskSet> lastPing = pings.lastEntry();
        if (firstPing != null && lastPing != null) {
            PingIndex firstPingSample = sampleAt(firstPing.getValue().getPingNtDate());
            PingIndex lastPingSample = sampleAt(lastPing.getValue().getPingNtDate());
            // The extent ends at the sample after the last ping, so that end is exclusive.
            PingIndex after = source.getPings().next(lastPingSample);
            return PingRange.ofUnsorted(firstPingSample, after != null ? after : lastPingSample);
        } else {
            return PingRange.EMPTY;
        }
    }

    public boolean isEmpty() {
        return pings.isEmpty();
    }

    /** The number of pings the mask covers. */
    public int getPingCount() {
        return pings.size();
    }

    /** The mask's extent (its first ping, null when it has none) and its number of pings. */
    public EchoData getSourceData() {
        return new EchoData(getExtent(), getPingCount());
    }

    public List<PingMaskSet> getPings() {
        // Returns a copy. Changing the list does not change the mask.
        return new ArrayList<>(pings.values());
    }

    public void setPings(List<PingMaskSet> pings) {
        // The new map is built before the old one is cleared. Masks sharing an NtDate keep the
        // last one in the list.
        NavigableMap<NtDate, PingMaskSet> newPings = new TreeMap<>();
        for (PingMaskSet ping : pings) {
            NtDate pingDate = new NtDate(ping.getPingNtDate());
            newPings.put(pingDate, ping);
        }
        this.pings.clear();
        this.pings.putAll(newPings);
    }

    public void putPing(NtDate ntDate, PingMaskSet ping) {
        pings.put(ntDate, ping);
    }

    @Nullable
    public PingMaskSet getPing(final NtDate ntDate) {
        return pings.get(ntDate);
    }

    /**
     * Get or create ping for a given NTDate
     *
     * @param ntDate The NTDate for the ping to get/create
     * @return A ping with the echocolumn from ntDate
     */
    @Nullable
    public PingMaskSet getOrCreatePing(final NtDate ntDate) {
        // When no frame is found, nothing is stored and null is returned.
        PingMaskSet pingMask = pings.get(ntDate);
        if (pingMask == null) {
            Ping column = fetch(ntDate);
            if (column != null) {
                pingMask = new PingMaskSet(column);
                pings.put(ntDate, pingMask);
            }
        }
        return pingMask;
    }

    /**
     * Remove a ping from the internal pings map
     *
     * @param ntDate The NTDate for the ping to remove
     * @return The old ping that was removed
     */
    @Nullable
    public PingMaskSet removePing(NtDate ntDate) {
        return pings.remove(ntDate);
    }

    public void updateAll() {
        pings.values().forEach(PingMaskSet::update);
    }

    public void removeInvalid() {
        // Removes invalid masks in place through the map's values view.
        pings.values().removeIf(PingMaskSet::isEmpty);
    }

    /** The frame of the given date, as {@link #fetchFrame}. */
    @Nullable
    public Ping getFrame(final long ntDate) {
        return fetchFrame(ntDate);
    }

    /**
     * Fetch a frame using the date and time
     *
     * @param ntDate The time and date to fetch the frame for
     * @return The fetched frame, or null if the sample found is empty
     */
    @Nullable
    public Ping fetchFrame(final long ntDate) {
        PingIndex nearestSample = sampleAt(ntDate);
        // No sample means no frame is available, and null is returned.
        if (nearestSample == null) {
            return null;
        } else {
            return frameFor(nearestSample);
        }
    }

    /**
     * Fetch a frame using the date and time
     *
     * @param ntDate The time and date to fetch the frame for
     * @return The fetched frame
     */
    @Nullable
    private Ping fetch(final NtDate ntDate) {
        return fetchFrame(ntDate.value());
    }

    public Ping frameFor(PingIndex frameSample) {
        return source.getPings().getPing(frameSample);
    }

    @Nullable
    public PingIndex sampleAt(long ntDate) {
        DataFileSet set = source.getPings();
        return set == null || set.isEmpty() ? null : set.getClosestPingIndex(NtTime.toMillis(ntDate), PingMapping.TIME);
    }

    public void mergeFrom(SchoolMask other) {
        other.pings.forEach(this::mergePing);
    }

    /**
     * New pings are copied, so this mask does not share them with the other. Existing pings are
     * merged in place.
     */
    private void mergePing(NtDate ntDate, PingMaskSet ping) {
        PingMaskSet existingPing = pings.get(ntDate);
        if (existingPing == null) {
            pings.put(ntDate, new PingMaskSet(ping));
        } else {
            existingPing.mergeFrom(ping);
        }
    }


}
