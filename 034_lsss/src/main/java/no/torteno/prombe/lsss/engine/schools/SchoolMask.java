package no.torteno.prombe.lsss.engine.schools;

import java.util.NavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.tools.time.NtTime;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.prombe.lsss.engine.grow.PingPoint;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Collects {@link BeamSet}s under their associated {@link PingIndex} entries as
 * they are found by the search.
 */
public final class SchoolMask {

    /**
     * The skip-list map keeps entries sorted by ping key and allows concurrent reads and writes.
     */
    private final NavigableMap<PingIndex, BeamSet> entries = new ConcurrentSkipListMap<>();

    public SchoolMask() {}

    /**
     * Reads the mask from XML.
     *
     * @param element The {@code mask} element.
     * @param data Grid to resolve entries to.
     */
    SchoolMask(Element element, DataFileSet data) {
        element.elements().forEach(cp -> {
            long ntDate = Long.parseLong(cp.attributeValue("ntDate"));
            // An entry whose ping is not in the grid is dropped, so a later toElement no longer
            // writes it.
            PingIndex ping = data.getContainingPingIndex(PingMapping.ofTime(NtTime.toMillis(ntDate)), PingMapping.TIME);
            if (ping == null) {
                return; // ping not found in the grid
            }
            BeamSet phases = new BeamSet(cp);
            // If two elements resolve to the same ping, the later one replaces the earlier.
            entries.put(ping, phases);
        });
    }

    Element toElement() {
        final Element element = DocumentHelper.createElement("mask");
        entries.forEach((ping, phases) ->
                element.add(phases.toXml().addAttribute("ntDate", Long.toString(ping.getNtDate())))
        );
        return element;
    }

    public NavigableMap<PingIndex, BeamSet> getEntries() {
        return entries;
    }

    public BeamSet getOrCreate(Ping data) {
        // Holds at most one BeamSet per ping, created on first request.
        return entries.computeIfAbsent(data.getPingIndex(), ping ->
                new BeamSet(data)
        );
    }

    public boolean matches(PingIndex ping, PingPoint cell) {
        final BeamSet beams = entries.get(ping);
        return (beams != null && beams.containsSample(cell));
    }

    public void refreshAll() {
        entries.values().forEach(BeamSet::reset);
    }

    public void removeEmpty() {
        entries.values().removeIf(BeamSet::isEmpty);
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /**
     * Integrates all entries from the provided mask.
     * Each entry is merged by {@link #mergeEntry(PingIndex, BeamSet)}.
     *
     * @param source The {@link SchoolMask} to integrate.
     */
    public void mergeFrom(SchoolMask source) {
        source.entries.forEach(this::mergeEntry);
    }

    /**
     * Integrates the provided {@link BeamSet} to this object, either as a copy in a new
     * {@link #entries} member or merged into the set already stored for the ping.
     *
     * @param ping Ping to store the entry to.
     * @param beams Type {@link BeamSet} to integrate.
     */
    public void mergeEntry(PingIndex ping, BeamSet beams) {
        // This get-then-put is not atomic. A new entry stores a copy, so the source mask's BeamSet
        // is never shared.
        BeamSet target = entries.get(ping);
        if (target == null) {
            entries.put(ping, beams.copy());
        } else {
            target.mergeFrom(beams);
        }
    }
}
