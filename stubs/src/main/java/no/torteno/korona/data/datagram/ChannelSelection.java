// Stand-in for the processing engine's channel selection: the channels of a ping a module reads.
package no.torteno.korona.data.datagram;

import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Immutable; {@link #with} gives a selection with one channel more.
 */
public class ChannelSelection {
    private final SortedSet<Integer> channels;

    public ChannelSelection(SortedSet<Integer> channels) {
        this.channels = new TreeSet<>(channels);
    }

    public ChannelSelection with(int channel) {
        SortedSet<Integer> more = new TreeSet<>(channels);
        more.add(channel);
        return new ChannelSelection(more);
    }
}
