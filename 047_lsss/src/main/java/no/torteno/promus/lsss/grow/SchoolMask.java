/*
 * Stores a school's mask as one Ping mask per ping, keyed by TimeKey in a sorted map, so
 * iteration, bounds and XML output follow ping time order. The channel turns ping times into time
 * slots and ping data, used when a mask is created on demand and when bounds are computed. Masks
 * can be added, replaced, removed, merged with another SchoolMask, reset and pruned after growth,
 * and written to or read from a schoolMask XML element.
 */
package no.torteno.promus.lsss.grow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.korona.data.channel.Channel;
import no.torteno.korona.data.ping.DataType;
import no.torteno.korona.data.ping.EmptyTimeSlot;
import no.torteno.korona.data.ping.PingData;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.TimeSlot;
import no.torteno.lsss.io.InvalidDataException;
import no.torteno.promus.mask.Ping;

import org.dom4j.Attribute;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

public class SchoolMask {

    /**
     * Replaceable through setChannel, and every lookup uses the current value.
     */
    private Channel channel;
    private final NavigableMap<TimeKey, Ping> pingMasks = new TreeMap<>();

    public static final String SCHOOL_MASK_TAG = "schoolMask";

    public SchoolMask(Channel channel) {
        this.channel = channel;
    }

    /**
     * el must hold a schoolMask child, and the masks are read from that child.
     */
    public SchoolMask(Channel channel, Element el) {
        this.channel = channel;
        loadFromElement(el);
    }

    public Element toElement() {
        Element el = DocumentHelper.createElement(SCHOOL_MASK_TAG);
        for (Map.Entry<TimeKey, Ping> entry : pingMasks.entrySet()) {
            el.add(entry.getValue().toElement());
        }
        return el;
    }

    /**
     * Each pingMask child needs a numeric pingNtDate attribute, which becomes its key. A missing
     * attribute throws InvalidDataException, and a later entry with the same time replaces an
     * earlier one.
     */
    private void loadFromElement(Element el) {
        Element e = el.element(SCHOOL_MASK_TAG);
        List<Element> pel = e.elements("pingMask");
        for (Element pm : pel) {
            Attribute a = pm.attribute("pingNtDate");
            if (a != null) {
                long t = Long.parseLong(a.getValue());
                pingMasks.put(new TimeKey(t), new Ping(t, pm));
            } else {
                throw new InvalidDataException("Missing attribute pingNtDate");
            }
        }
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    /**
     * The end of the range is the ping after the last masked one. So a mask on a single ping gives
     * a range from that ping to the next, and an empty map gives PingRange.EMPTY.
     */
    public PingRange getBounds() {
        Map.Entry<TimeKey, Ping> firstPing = pingMasks.firstEntry();
        Map.Entry<TimeKey, Ping> lastPing = pingMasks.lastEntry();
        if (firstPing != null && lastPing != null) {
            TimeSlot firstSample = sampleAt(firstPing.getValue().getNtDate());
            TimeSlot lastSample = sampleAt(lastPing.getValue().getNtDate());
            return PingRange.of(firstSample, channel.nextPing(lastSample));
        } else {
            return PingRange.EMPTY;
        }
    }

    public boolean isEmpty() {
        return pingMasks.isEmpty();
    }

    public List<Ping> getPings() {
        // Returns a new list in time order, so callers may change it without affecting the map.
        return new ArrayList<>(pingMasks.values());
    }

    /**
     * Keys come from each ping's own time. When two pings share a time, the later one in the list
     * wins.
     */
    public void setPings(List<Ping> pings) {
        final NavigableMap<TimeKey, Ping> pm = new TreeMap<>();
        for (Ping ping : pings) {
            pm.put(new TimeKey(ping.getNtDate()), ping);
        }
        pingMasks.clear();
        pingMasks.putAll(pm);
    }

    public void putPing(TimeKey timeKey, Ping ping) {
        pingMasks.put(timeKey, ping);
    }

    public @Nullable Ping getPing(TimeKey timeKey) {
        return pingMasks.get(timeKey);
    }

    /**
     * Creates a mask from the channel's ping data when none exists. The result is null when the
     * channel has no ping at that time.
     */
    public @Nullable Ping getOrCreatePing(TimeKey timeKey) {
        Ping ping = pingMasks.get(timeKey);
        if (ping == null) {
            PingData sf = sampleFor(timeKey);
            if (sf != null) {
                ping = new Ping(sf);
                pingMasks.put(timeKey, ping);
            }
        }
        return ping;
    }

    public @Nullable Ping removePing(TimeKey timeKey) {
        return pingMasks.remove(timeKey);
    }

    public void resetStates() {
        pingMasks.values().forEach(Ping::resetState);
    }

    public void removeExpired() {
        pingMasks.values().removeIf(Ping::isExpired);
    }

    public @Nullable PingData getSampleAtNtDate(long ntDate) {
        TimeSlot sample = sampleAt(ntDate);
        // An empty time slot means there is no ping at that time.
        if (sample instanceof EmptyTimeSlot) {
            return null;
        }
        return getSample(sample);
    }

    private @Nullable PingData sampleFor(TimeKey timeKey) {
        return getSampleAtNtDate(timeKey.getValue());
    }

    public TimeSlot sampleAt(long ntDate) {
        // Looks the ping up by its NT date in the current channel.
        return channel.getPingAt(DataType.ofNtDate(ntDate), DataType.DEFAULT);
    }

    public PingData getSample(TimeSlot timeSlot) {
        return channel.getPingData(timeSlot);
    }

    /**
     * ping is null when this mask has no entry at that time, and Ping.merge then receives null
     * with the other mask. Only a non-null result is stored.
     */
    public void merge(SchoolMask other) {
        for (Ping op : other.getPings()) {
            final TimeKey timeKey = new TimeKey(op.getNtDate());
            Ping ping = getPing(timeKey);
            ping = Ping.merge(ping, op);
            if (ping != null) {
                putPing(timeKey, ping);
            }
        }
    }

}
