package no.torteno.school.detection;

import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;

import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.DataFileSet;
import no.torteno.sonar.data.ping.mask.PingMask;
import no.torteno.tools.logging.Log;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * A collection holding masks keyed by {@link DataEntry}.
 */
public final class MaskMap {

    public static final String MASK_TAG = "mask";
    /**
     * Sorted by key. Concurrent access is allowed while masks are added or removed.
     */
    private final NavigableMap<DataEntry, MaskSet> masks = new ConcurrentSkipListMap<>();

    public MaskMap copy() {
        MaskMap copy = new MaskMap();
        // Each mask is copied, so changes to the copy don't reach this map's masks.
        masks.forEach((key, mask) -> copy.masks.put(key, mask.copy()));
        return copy;
    }

    /**
     * Returns the live map; changes, such as clear(), act on this map.
     */
    public NavigableMap<DataEntry, MaskSet> getMasks() {
        return masks;
    }

    public @Nullable MaskSet getMask(DataEntry key) {
        return masks.get(key);
    }

    public void putMask(DataEntry key, MaskSet mask) {
        masks.put(key, mask);
    }

    public void removeMask(DataEntry key) {
        masks.remove(key);
    }

    /**
     * Removes all masks that has no pings.
     *
     * @return true if the map contain no masks after clean. False if the map still
     * contains masks with pings.
     */
    public boolean isEmptyAfterClean() {
        removeEmptyMasks();
        return masks.isEmpty();
    }

    public void removeEmptyMasks() {
        masks.values().removeIf(MaskSet::isEmpty);
    }

    public void resetMasks() {
        // Only a grower's masks carry grow states; the accepted cells stay.
        masks.values().forEach(mask -> {
            if (mask instanceof PingMask grown) {
                grown.reset();
            }
        });
    }

    /**
     * Don't override the existing mask. Merge new and existing instead.
     *
     * @param other The masks to be added
     */
    public void addAll(MaskMap other) {
        other.masks.forEach(this::mergeMask);
    }

    /**
     * Don't override the existing mask. Merge new and existing.
     *
     * @param key  The key of the mask
     * @param mask The mask to add.
     */
    public void mergeMask(DataEntry key, MaskSet mask) {
        MaskSet existing = getMask(key);
        if (existing == null) {
            // Starts from an empty mask of the same size, so the map never stores the caller's
            // instance.
            existing = new MaskSet(mask.getBeamCount(), mask.getSampleCount());
            putMask(key, existing);
        }
        existing.merge(mask);
    }

    public Element toXml() {
        Element element = DocumentHelper.createElement(MASK_TAG);
        // Writes a snapshot sorted by key, so the output order is stable.
        new TreeMap<>(masks).forEach((key, mask) -> {
            Element e = mask.toElement();
            DataFileSet.writeReference(key, e);
            // fromXml needs the beams and samples attributes to size the mask before loading.
            e.addAttribute("beams", Integer.toString(mask.getBeamCount()));
            e.addAttribute("samples", Integer.toString(mask.getSampleCount()));
            element.add(e);
        });
        return element;
    }

    public void fromXml(Element element, DataFileSet slots) {
        // Existing masks are dropped even when no entry can be loaded.
        masks.clear();
        for (Element e : element.elements()) {
            DataEntry key = slots.findByReference(e);
            // Masks whose ping is no longer available are skipped with a warning, not treated as a
            // failure.
            if (key == null) {
                Log.LOGGER.warning("Error loading school. Ping not available: " + DataFileSet.readReference(e));
                continue;
            }
            // A missing or non-numeric attribute throws NumberFormatException and leaves the map
            // partly loaded.
            int nBeams = Integer.parseInt(e.attributeValue("beams"));
            int nSamples = Integer.parseInt(e.attributeValue("samples"));
            MaskSet mask = new MaskSet(nBeams, nSamples);
            mask.loadFromElement(e);
            putMask(key, mask);
        }
    }

}
