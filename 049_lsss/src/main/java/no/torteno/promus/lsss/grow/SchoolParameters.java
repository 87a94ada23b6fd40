package no.torteno.promus.lsss.grow;

import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.promus.lsss.school.GrowParameters;
import no.torteno.promus.lsss.c.a.render.DataItem;
import no.torteno.promus.lsss.c.a.render.SchoolAspects;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Represents all the nodes for a school.
 */
public final class SchoolParameters {

    private static final String ROOT_TAG = "schoolParameters";
    private static final String PING_TAG = "perPing";
    private static final String DATE_ATTR = "ntDate";

    /**
     * The node with the renderers for all pings.
     */
    private final AllPings allPings;

    /**
     * The nodes for the individual pings, keyed by date.
     */
    private final NavigableMap<Long, NtDatePings> pingsByDate = new TreeMap<>();

    /**
     * Construct from an XML structure and other items.
     *
     * @param params    the document
     * @param aspects   aspect instances (rendering specs)
     * @param growParameters growth parameters
     */
    SchoolParameters(Element params, SchoolAspects aspects, GrowParameters growParameters) {
        // allPings must be built first, because its node name selects its XML element.
        this(aspects, growParameters.extendedParameterSet.getValue());
        Element allPingsEle = params.element(allPings.getLabel().getName());
        if (allPingsEle != null) {
            allPings.readElement(allPingsEle);
        }

        Element perPingEle = params.element(PING_TAG);
        if (perPingEle != null) {
            for (Element ntDateEle : perPingEle.elements()) {
                String dateStr = ntDateEle.attributeValue(DATE_ATTR);
                // Per-ping elements without a date attribute are skipped.
                if (dateStr == null) {
                    continue;
                }
                // A date that is not a number throws NumberFormatException. A repeated date
                // replaces the node loaded before it.
                long date = Long.parseLong(dateStr);
                var node = new NtDatePings(aspects, date, growParameters.extendedParameterSet.getValue());
                node.readElement(ntDateEle);
                pingsByDate.put(date, node);
            }
        }
    }

    /**
     * Create object with empty distribution maps.
     */
    SchoolParameters(SchoolAspects aspects,
            boolean allActive) {
        allPings = new AllPings(aspects, allActive);
    }

    Element toXml() {
        Element root = DocumentHelper.createElement(ROOT_TAG);
        root.add(allPings.createElement());
        // The perPing element is always written, even when empty. Entries come out in ascending
        // date order from the TreeMap, with the date in the attribute the XML constructor reads
        // back.
        Element perPingEle = DocumentHelper.createElement(PING_TAG);
        root.add(perPingEle);
        for (var entry : pingsByDate.entrySet()) {
            perPingEle.add(entry.getValue().createElement()
                    .addAttribute(DATE_ATTR, Long.toString(entry.getKey())));
        }
        return root;
    }

    NavigableMap<Long, NtDatePings> getPingsByDate() {
        return pingsByDate;
    }

    AllPings getAllPings() {
        return allPings;
    }

    /**
     * Clear the per-ping nodes and reload the node for all pings.
     */
    void reload(SchoolAspects aspects, boolean showAllActive) {
        // Per-ping nodes are dropped, not reloaded, and must be created again for each date.
        pingsByDate.clear();
        allPings.reload(aspects, showAllActive);
    }

    /**
     * Reset all items of the per-ping nodes.
     */
    void releaseAll() {
        // Items are reset but the nodes stay, and allPings is left untouched.
        for (var renderers : pingsByDate.values()) {
            for (DataItem item : renderers.getPages()) {
                item.reset();
            }
        }
    }

    /**
     * Returns true if all pages of all nodes are valid.
     */
    public boolean isFullyGrown() {
        // With no per-ping nodes, the result depends on allPings alone.
        if (!allPings.allReady()) {
            return false;
        }
        for (NtDatePings ntDatePing : pingsByDate.values()) {
            if (!ntDatePing.allReady()) {
                return false;
            }
        }
        return true;
    }

}
