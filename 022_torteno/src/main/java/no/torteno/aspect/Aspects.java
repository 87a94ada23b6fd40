/*
 * Holds the computed aspects of one school: an all-pings list plus one per-ping list for each
 * masked ping, keyed by data entry. The computing constructor fills every per-ping list first and
 * then runs the all-pings aspects, which receive this object so they can read those per-ping
 * results. toElement and the restoring constructor share one layout: an aspects element holding
 * the all-pings element and a perPing element with one child per ping carrying its data file
 * reference.
 */
package no.torteno.aspect;

import java.util.EnumMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.BeamType;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.DataFileSet;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingCache;
import no.torteno.school.School;
import no.torteno.school.detection.MaskMap;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/** Aspect values, either per-ping or per-school. */
public final class Aspects {
    public static final String ASPECTS_ELEMENT = "aspects";
    private static final String PER_PING_ELEMENT = "perPing";

    /** Empty aspects, by data type. */
    public static final Map<BeamType, Aspects> ASPECTS_BY_TYPE = new EnumMap(BeamType.class);
    static {
        // Each entry is built through the private constructor, so it has all-pings items from the
        // type's definition but an empty per-ping map.
        ASPECTS_BY_TYPE.put(BeamType.OMNI, new Aspects(AspectDefinition.forType(BeamType.OMNI)));
        ASPECTS_BY_TYPE.put(BeamType.VERTICAL, new Aspects(AspectDefinition.forType(BeamType.VERTICAL)));
    }

    private final AllPingsList allPings;
    /** Per-ping aspects keyed by school key. */
    private final NavigableMap<DataEntry, PerPingList> perPing = new TreeMap();

    private Aspects(AspectDefinition definition) {
        allPings = new AllPingsList(definition);
    }

    /** Compute all aspects of a school, according to an aspect definition. */
    public Aspects(AspectDefinition definition, School school, PingCache schedule, ProfosTransducerSettings transform) {
        this(definition);

        MaskMap masks = school.getMask();
        masks.getMasks().forEach((skey, mask) -> {
            Ping ping = schedule.getPing(skey);
            PerPingList perPing = new PerPingList(definition);
            // The list is stored before its items are computed; the local name shadows the field,
            // hence this.perPing.
            this.perPing.put(skey, perPing);
            for (ColumnItem aspect : perPing.getItems())
                aspect.compute(school, mask, schedule, ping, transform);
        });

        // Runs after the loop so that all-pings aspects, which receive this object, see every
        // per-ping list filled; the mean depth aspect reads per-ping centre depths this way.
        for (AllPingsAspect aspect : allPings.getItems())
            aspect.compute(school, masks, schedule, this);
    }

    /** Restore from an aspect element. */
    public Aspects(AspectDefinition definition, PingCache slots, Element aspects) {
        this(definition);
        readFrom(aspects, definition, slots.getDataSet());
    }

    public AllPingsList getAllPings() {
        return allPings;
    }

    public NavigableMap<DataEntry, PerPingList> getPerPing() {
        return perPing;
    }

    /** A newly created aspects element. */
    public Element toElement() {
        Element element = DocumentHelper.createElement(ASPECTS_ELEMENT);
        element.add(allPings.createElement());
        Element pp = element.addElement(PER_PING_ELEMENT);
        perPing.forEach((skey, v) -> {
            Element ppe = v.createElement();
            DataFileSet.writeReference(skey, ppe);
            pp.add(ppe);
        });
        return element;
    }

    private void readFrom(Element aspects, AspectDefinition definition, DataFileSet dataSet) {
        // The all-pings element is looked up by the list label's name; if it is absent, the
        // all-pings items keep their freshly created state.
        Element allPings = aspects.element(this.allPings.getLabel().getName());
        if (allPings != null)
            this.allPings.readElement(allPings);

        Element perPingSet = aspects.element(PER_PING_ELEMENT);
        for (Element pingElement : perPingSet.elements()) {
            DataEntry key = dataSet.findByReference(pingElement);
            // Entries whose reference no longer resolves in the data set are dropped, so a
            // restored map can hold fewer pings than were written.
            if (key == null)
                continue;// Do not complain about missing keys
            PerPingList list = new PerPingList(definition);
            list.readElement(pingElement);
            perPing.put(key, list);
        }
    }

    public boolean isValid() {
        if (!allPings.isValid())
            return false;

        for (PerPingList list : perPing.values())
            if (!list.isValid())
                return false;

        return true;
    }
}
