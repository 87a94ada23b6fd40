/*
 * Holds a school's growing parameters: one school-wide AllPings node, and PerPing nodes keyed by
 * date in ascending order. One constructor rebuilds them from an XML element and the other creates
 * defaults; toElement writes the same layout back, tagging each per-ping child with its date. The
 * extended parameter flag decides whether disabled aspects are also instantiated.
 */
package no.torteno.promus.lsss.school;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.promus.lsss.grow.GrowParameters;
import no.torteno.promus.lsss.aspects.SchoolAspects;
import no.torteno.promus.lsss.aspects.StatefulSection;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class SchoolParameters {

    private static final String SCHOOL_PARAMETERS = "schoolParameters", PER_PING = "perPing", NT_DATE = "ntDate";
    private final NavigableMap<Long, PerPing> pingsByDate = new TreeMap<>();
    private final AllPings allPings;

    SchoolParameters(Element element, SchoolAspects aspects, GrowParameters g) {
        this(aspects, g.extendedParameterSet.isSet());
        // The school-wide child is looked up by the AllPings node name; if it is missing, the
        // default instances are kept.
        Element schoolEl = element.element(allPings.getNodeName().getName());
        if (schoolEl != null) {
            allPings.readFrom(schoolEl);
        }
        Element pingsEl = element.element(PER_PING);
        if (pingsEl != null) {
            for (Element ele : (List<Element>) pingsEl.elements()) {
                String dateStr = ele.attributeValue(NT_DATE);
                // Children without a date attribute are skipped; a non-numeric date makes
                // Long.parseLong throw NumberFormatException.
                if (dateStr == null) {
                    continue;
                }
                long date = Long.parseLong(dateStr);
                PerPing p = new PerPing(aspects, date, g.extendedParameterSet.isSet());
                p.readFrom(ele);
                // A duplicate date replaces the earlier entry.
                pingsByDate.put(date, p);
            }
        }
    }

    SchoolParameters(SchoolAspects a, boolean all) {
        this.allPings = new AllPings(a, all);
    }

    Element toElement() {
        Element element = DocumentHelper.createElement(SCHOOL_PARAMETERS);
        element.add(allPings.createElement());

        Element perPingEl = DocumentHelper.createElement(PER_PING);
        element.add(perPingEl);

        for (Map.Entry<Long, PerPing> entry : pingsByDate.entrySet()) {
            perPingEl.add(entry.getValue().createElement().addAttribute(NT_DATE,
                Long.toString(entry.getKey())));
        }
        return element;
    }

    NavigableMap<Long, PerPing> getPingsByDate() {
        return pingsByDate;
    }

    AllPings getAllPings() {
        return allPings;
    }

    /**
     * Drops every per-ping entry but rebuilds the school-wide instances in place.
     */
    void reload(SchoolAspects aspects, boolean all) {
        pingsByDate.clear();
        allPings.load(aspects, all);
    }

    /**
     * Resets the sections but keeps the entries in the map.
     */
    void unloadPings() {
        Collection<PerPing> p = pingsByDate.values();
        for (Iterator<PerPing> i = p.iterator(); i.hasNext();) {
            for (StatefulSection n : i.next().refreshFromData()) {
                n.onReset();
            }
        }
    }

    /**
     * isRegrowing on a container answers true when all of its sections are complete, so every
     * container must be fully complete; with no per-ping entries, only the school-wide ones count.
     */
    public boolean isComplete() {
        if (!this.allPings.isRegrowing()) {
            return false;
        }
        for (PerPing ping : this.pingsByDate.values()) {
            if (!ping.isRegrowing()) {
                return false;
            }
        }
        return true;
    }
}
