package no.torteno.b.b.b.mask;

import java.util.Collection;

import no.torteno.korona.util.mask.SampleMask;
import no.torteno.profos.model.Cell;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.Point;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the sample masks of one ping, one slot per beam. A null slot means nothing is masked in
 * that beam, and every query treats it that way. The beam count is fixed when the set is built.
 */
public class MaskSet {
    public static final String PING = "ping";
    public static final String BEAMS = "beams";
    public static final String SAMPLES = "samples";

    private final SampleMask[] masks;
    private final int beamSampleCount;

    public MaskSet(Ping ping) {
        this(ping.getFrame().getRows(), ping.getFrame().getColumns());
    }

    public MaskSet(int beamCount, int sampleCount) {
        // All slots start null. getOrCreateMask fills them on demand.
        masks = new SampleMask[beamCount];
        beamSampleCount = sampleCount;
    }

    /**
     * Null slots stay null. Every other slot gets the result of SampleMask.copy.
     */
    public MaskSet copy() {
        final var copy = new MaskSet(getBeamCount(), getSampleCount());
        for (int i = 0; i < masks.length; i++) {
            var mask = masks[i];
            if (mask != null) {
                copy.masks[i] = mask.copy();
            }
        }
        return copy;
    }

    public SampleMask getOrCreateMask(int beamIndex) {
        var mask = masks[beamIndex];
        if (mask == null) {
            mask = new SampleMask(beamSampleCount);
            masks[beamIndex] = mask;
        }
        return mask;
    }

    public SampleMask[] getMaskArray() {
        return masks;
    }

    public int getBeamCount() {
        return masks.length;
    }

    @Nullable
    public SampleMask findMask(int beamIndex) {
        return masks[beamIndex];
    }

    /**
     * Throws for a beam whose mask was never created or has been pruned. An index past the beam
     * count fails on the array access instead.
     */
    public SampleMask requireMask(int beamIndex) {
        var mask = findMask(beamIndex);
        if (mask == null) {
            throw new IllegalStateException("Mask is null for beam index " + beamIndex);
        }
        return mask;
    }

    public boolean isMaskedAt(int beamIndex, int sampleIndex) {
        var mask = findMask(beamIndex);
        return mask != null && mask.isMasked(sampleIndex);
    }

    public boolean isMaskedAt(Cell cell) {
        return isMaskedAt(cell.getBeam(), cell.getSample());
    }

    /**
     * X is the beam and Y is the sample. Both are truncated by the int cast.
     */
    public boolean isMaskedAt(Point point) {
        return isMaskedAt((int) point.getX(), (int) point.getY());
    }

    /**
     * Removes empty masks and then checks whether any beam still has a mask.
     * @return  True if no beam has a mask and false otherwise.
     */
    public boolean isEmpty() {
        // This check changes the set: empty masks become null, so requireMask on those beams
        // throws afterwards.
        pruneEmptyMasks();
        for (var mask : masks) {
            if (mask != null) {
                return false;
            }
        }
        return true;
    }

    private void pruneEmptyMasks() {
        for (int i = 0; i < masks.length; i++) {
            var mask = masks[i];
            if (mask != null && mask.isEmpty()) {
                masks[i] = null;
            }
        }
    }

    /**
     * Keeps the mask objects in place. A later isEmpty or toElement prunes them.
     */
    public void clear() {
        for (var mask : masks) {
            if (mask != null) {
                mask.clear();
            }
        }
    }

    /**
     * Creates masks in this set for beams masked in other. Other must not have more beams than
     * this set.
     */
    public void merge(MaskSet other) {
        for (int i = 0; i < other.getBeamCount(); i++) {
            var otherMask = other.findMask(i);
            if (otherMask != null) {
                getOrCreateMask(i).merge(otherMask);
            }
        }
    }

    public void mergeAll(Collection<MaskSet> others) {
        others.forEach(this::merge);
    }

    /**
     * Adds all set samples in another mask into this.
     * CAUTION: This mask must have same size as the 'other'.
     * @param other  Mask to add from
     * @return  A boolean indicating whether this mask has changed
     */
    public boolean addAll(MaskSet other) {
        // Only beams that have a mask on both sides are combined. A beam masked only in other is
        // not added here, unlike merge.
        boolean changed = false;
        for (int i = 0; i < other.getBeamCount(); i++) {
            var m1 = findMask(i);
            var m2 = other.findMask(i);
            if (m1 != null && m2 != null) {
                changed |= m1.addAll(m2);
            }
        }
        return changed;
    }

    /**
     * Clears the samples set in other from this mask.
     * @param other  Mask to remove
     * @return  True if no beam is masked afterwards
     */
    public boolean subtract(MaskSet other) {
        for (int i = 0; i < Math.min(getBeamCount(), other.getBeamCount()); i++) {
            var m1 = findMask(i);
            var m2 = other.findMask(i);
            if (m1 != null && m2 != null) {
                m1.removeAll(m2);
            }
        }
        return isEmpty();
    }

    /**
     * Returns true if any mask overlaps with other.
     * CAUTION: This mask must have same size as the 'other'.
     * @param other  Other mask
     * @return  True if any mask overlaps
     */
    public boolean overlaps(MaskSet other) {
        for (int i = 0; i < other.getBeamCount(); i++) {
            var m1 = findMask(i);
            var m2 = other.findMask(i);
            if (m1 != null && m2 != null) {
                if (m1.overlaps(m2)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void forEachSample(SampleVisitor visitor) {
        for (int beam = 0; beam < getBeamCount(); ++beam) {
            var mask = findMask(beam);
            if (mask != null) {
                // The ranges come as flat start/end pairs, end exclusive.
                var pairs = mask.getRanges().toArray();
                for (int i = 0; i < pairs.length;) {
                    final int start = pairs[i++];
                    final int end = pairs[i++];
                    for (int sample = start; sample < end; sample++) {
                        visitor.apply(beam, sample);
                    }
                }
            }
        }

    }

    public int getSampleCount() {
        return beamSampleCount;
    }

    public Element toElement() {
        // Pruned first so empty masks are not written.
        pruneEmptyMasks();

        final var element = DocumentHelper.createElement(PING);
        for (int i = 0; i < masks.length; i++) {
            var mask = masks[i];
            if (mask != null) {
                // Beams are written 1-based. loadFromElement subtracts 1 from the channel
                // attribute.
                element.add(mask.toElement(i + 1, false));
            }
        }
        return element;
    }

    /**
     * Only channels listed in the element are replaced; all other beams keep their current masks.
     */
    public void loadFromElement(Element element) {
        for (Element beamElement : element.elements()) {
            int beam = Integer.parseInt(beamElement.attributeValue("channel")) - 1;
            masks[beam] = new SampleMask(beamElement, beamSampleCount);
        }
    }
}
