// Stand-in for the processing engine's channel mask: which samples of one channel are marked, as sorted ranges.
package no.torteno.korona.util.mask;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

import no.torteno.korona.util.state.CellStates;
import no.torteno.tools.range.Span;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Sample indices of one channel, counted from its first stored sample; the first index is that sample's number in the
 * whole beam. Its XML is a "mask" element with the channel (from 1), the first index and "start end" pairs (end
 * excluded) as text.
 */
public class ChannelMask implements no.torteno.korona.util.selection.IndexSet {
    public static final ChannelMask EMPTY = new ChannelMask(0);
    private final BitSet samples = new BitSet();
    private int firstIndex;
    private int sampleCount;
    private CellStates states;

    public ChannelMask(int firstIndex) {
        this(firstIndex, 0);
    }

    /**
     * @param sampleCount the channel's number of samples, which a grow search may visit
     */
    public ChannelMask(int firstIndex, int sampleCount) {
        this.firstIndex = firstIndex;
        this.sampleCount = sampleCount;
    }

    public ChannelMask(Element element) {
        this(Integer.parseInt(element.attributeValue("firstIndex", "0")));
        String text = element.getTextTrim();
        String[] values = text.isEmpty() ? new String[0] : text.split("\\s+");
        for (int i = 0; i + 1 < values.length; i += 2) {
            addRange(Integer.parseInt(values[i]), Integer.parseInt(values[i + 1]));
        }
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    /** Where the channel's samples lie in the data it is matched with: its first sample and their number. */
    public synchronized void setSpan(int firstIndex, int sampleCount) {
        this.firstIndex = firstIndex;
        this.sampleCount = sampleCount;
    }

    public void add(int sample) {
        samples.set(sample);
    }

    /** Marks start to end (excluded). */
    public void addRange(int start, int end) {
        if (start < end) {
            samples.set(start, end);
        }
    }

    public void addAll(ChannelMask other) {
        samples.or(other.samples);
    }

    /** Takes the other's marked samples out of this mask. */
    public void removeAll(ChannelMask other) {
        samples.andNot(other.samples);
    }

    /** The channel's number of samples (0 when not known). */
    public int size() {
        return sampleCount;
    }

    public boolean contains(int sample) {
        return sample >= 0 && samples.get(sample);
    }

    public boolean isEmpty() {
        return samples.isEmpty();
    }

    public void clear() {
        samples.clear();
    }

    /** A grow search's states of the channel's samples (made on first use). */
    public synchronized CellStates getMask() {
        if (states == null) {
            states = new CellStates(sampleCount);
        }
        return states;
    }

    /** Marks exactly the samples the grow search has accepted; nothing when no search ran. */
    public synchronized void update() {
        if (states == null) {
            return;
        }
        samples.clear();
        for (int i = 0; i < states.size(); i++) {
            if (states.isAccepted(i)) {
                samples.set(i);
            }
        }
    }

    public Ranges getRanges() {
        return new Ranges(samples);
    }

    public Element toElement(int channel, boolean withFirstIndex) {
        Element element = DocumentHelper.createElement("mask");
        element.addAttribute("channel", Integer.toString(channel));
        if (withFirstIndex) {
            element.addAttribute("firstIndex", Integer.toString(firstIndex));
        }
        StringBuilder text = new StringBuilder();
        for (int value : getRanges().toArray()) {
            text.append(text.isEmpty() ? "" : " ").append(value);
        }
        element.setText(text.toString());
        return element;
    }

    /** The marked ranges, in order; end excluded. */
    public static final class Ranges implements Iterable<Span<Integer>> {
        private final BitSet samples;
        private final List<Span<Integer>> ranges = new ArrayList<>();

        Ranges(BitSet samples) {
            this.samples = (BitSet) samples.clone();
            for (int start = samples.nextSetBit(0); start >= 0; start = samples.nextSetBit(start)) {
                int end = samples.nextClearBit(start);
                ranges.add(new Span<>(start, end));
                start = end;
            }
        }

        public boolean isEmpty() {
            return ranges.isEmpty();
        }

        /** Start/end pairs, flat. */
        public int[] toArray() {
            int[] pairs = new int[ranges.size() * 2];
            for (int i = 0; i < ranges.size(); i++) {
                pairs[2 * i] = ranges.get(i).lower;
                pairs[2 * i + 1] = ranges.get(i).upper;
            }
            return pairs;
        }

        public boolean intersects(Ranges other) {
            return samples.intersects(other.samples);
        }

        @Override
        public Iterator<Span<Integer>> iterator() {
            return ranges.iterator();
        }
    }
}
