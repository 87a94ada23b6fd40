// Stand-in for the processing engine's set of sample indices (a channel's selected samples: util.mask.ChannelMask).
package no.torteno.korona.util.selection;

public interface IndexSet {
    boolean contains(int index);
}
