// Stand-in for the processing engine's sample mask: which samples of one beam (or channel) are set.
package no.torteno.korona.util.mask;

import java.util.BitSet;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Samples 0 to count - 1. Its XML is a "mask" element with the channel (from 1) and the set ranges as text,
 * "start end" pairs with the end excluded.
 */
public class SampleMask {
    public static final String ELEMENT = "mask";
    private final BitSet samples = new BitSet();
    private final int count;
    private final PhaseMask phases;
    private boolean window;

    public SampleMask(int count) {
        this.count = count;
        phases = new PhaseMask(this, count);
    }

    public SampleMask(Element element, int count) {
        this(count);
        String[] values = element.getTextTrim().isEmpty() ? new String[0] : element.getTextTrim().split("\\s+");
        for (int i = 0; i + 1 < values.length; i += 2) {
            maskRange(Integer.parseInt(values[i]), Integer.parseInt(values[i + 1]));
        }
    }

    public SampleMask copy() {
        SampleMask copy = new SampleMask(count);
        copy.samples.or(samples);
        copy.window = window;
        return copy;
    }

    public boolean isMasked(int sample) {
        return samples.get(sample);
    }

    public boolean isSet(int sample) {
        return isMasked(sample);
    }

    /** The set samples' indices, in order. */
    public IntStream getSampleIndices() {
        return samples.stream();
    }

    public boolean isEmpty() {
        return samples.isEmpty();
    }

    public void clear() {
        samples.clear();
    }

    /** Sets all samples; in a window (limitTo) masks them all out of it. */
    public void maskAll() {
        samples.set(0, count, !window);
    }

    /**
     * Sets the samples from start to end (excluded), cut to the mask's samples; in a window (limitTo) masks them out
     * of it.
     */
    public void maskRange(int start, int end) {
        int from = Math.max(0, start);
        int to = Math.min(count, end);
        if (from < to) {
            samples.set(from, to, !window);
        }
    }

    void unmask(int sample) {
        samples.clear(sample);
    }

    /**
     * A search's marks over this mask's samples: what it accepts is set here.
     */
    public PhaseMask getPhases() {
        return phases;
    }

    /**
     * Makes this mask a window that covers only the samples from start to end (excluded): they are set, the rest
     * cleared, and maskAll/maskRange afterwards mask samples out of the window (the analysis window's blind parts).
     */
    public void limitTo(int start, int end) {
        window = true;
        samples.clear();
        int from = Math.max(0, start);
        int to = Math.min(count, end);
        if (from < to) {
            samples.set(from, to);
        }
    }

    public void merge(SampleMask other) {
        samples.or(other.samples);
    }

    /** Sets the other's samples too; true when that changed this mask. */
    public boolean addAll(SampleMask other) {
        int before = samples.cardinality();
        samples.or(other.samples);
        return samples.cardinality() != before;
    }

    /** Clears the other's samples in this mask. */
    public void removeAll(SampleMask other) {
        samples.andNot(other.samples);
    }

    public boolean overlaps(SampleMask other) {
        return samples.intersects(other.samples);
    }

    /** The set ranges as start/end pairs, end excluded. */
    public Ranges getRanges() {
        return new Ranges(samples);
    }

    public Ranges getIntervals() {
        return getRanges();
    }

    public Element toElement(int channel, boolean withCount) {
        Element element = DocumentHelper.createElement(ELEMENT);
        element.addAttribute("channel", Integer.toString(channel));
        if (withCount) {
            element.addAttribute("samples", Integer.toString(count));
        }
        int[] pairs = getRanges().toArray();
        element.setText(String.join(" ", IntStream.of(pairs).mapToObj(Integer::toString).toList()));
        return element;
    }

    /** The set ranges of a mask. */
    public static final class Ranges {
        private final int[] pairs;

        Ranges(BitSet samples) {
            IntStream.Builder builder = IntStream.builder();
            for (int start = samples.nextSetBit(0); start >= 0; start = samples.nextSetBit(start)) {
                int end = samples.nextClearBit(start);
                builder.add(start).add(end);
                start = end;
            }
            pairs = builder.build().toArray();
        }

        public int[] toArray() {
            return pairs.clone();
        }

        /** The set runs in order, each from its start to its end (excluded). */
        public Stream<Run> stream() {
            return IntStream.range(0, pairs.length / 2).mapToObj(i -> new Run(pairs[2 * i], pairs[2 * i + 1]));
        }
    }

    /** One run of set samples, end excluded. */
    public static final class Run {
        public final int start;
        public final int end;

        Run(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }
}
