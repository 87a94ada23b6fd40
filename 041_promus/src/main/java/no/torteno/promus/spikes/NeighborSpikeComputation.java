/*
 * Removes isolated spikes by comparing each sample of a ping with the same range in the pings just
 * before and after it. A ping can only be filtered once its successor is read, so output runs one
 * ping behind input. Read pings wait in pendingFrames, and previousFrame and currentFrame slide
 * forward with each read. removeSpikes receives the newly read ping before the window moves, so it
 * edits currentFrame using both neighbours. The first and last pings lack a neighbour and pass
 * through unfiltered. pendingFrames therefore holds at most two pings.
 */
package no.torteno.promus.spikes;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.PingComputation;
import no.torteno.korona.data.model.DataSet;
import no.torteno.korona.data.model.Ping;
import no.torteno.korona.data.model.channel.samples.Channel;
import no.torteno.korona.data.model.channel.samples.SampleData;

import org.jetbrains.annotations.Nullable;

final class NeighborSpikeComputation extends PingComputation {
    private final NeighborSpikeFilter owner;
    /**
     * Ping read before the current one.
     */
    @Nullable private Ping previousFrame;
    /**
     * Most recently read ping before the newest one.
     */
    @Nullable private Ping currentFrame;
    /**
     * Pings read but not yet returned.
     */
    private final List<Ping> pendingFrames
        = new ArrayList<>();

    NeighborSpikeComputation(
            NeighborSpikeFilter owner, ComputationContext context, DataSet data) {
        super(owner, context, data);
        this.owner = owner;
    }

    @Override
    protected Ping computeNextPing() {
        // Keep reading until the oldest pending ping has had its successor
        // read, so that it has been filtered against both neighbours
        while (pendingFrames.isEmpty()
                || pendingFrames.getFirst().equals(currentFrame)) {
            // Cancellation ends output at once, even if filtered pings are still pending.
            if (getMonitor().isCancelled()) {
                return null;
            }
            Ping d = nextInputPing();
            if (d == null) {
                // At end of input the loop stops and each later call drains one pending ping until
                // null is returned.
                break;
            }
            removeSpikes(d);
            // Must follow removeSpikes, which expects the old previous and current frames plus the
            // new one as the next frame.
            previousFrame = currentFrame;
            currentFrame = d;
            pendingFrames.add(d);
        }
        if (!pendingFrames.isEmpty()) {
            // Pings are returned oldest first, in input order.
            return pendingFrames.removeFirst();
        }
        return null;
    }

    private void removeSpikes(Ping frame) {
        if (previousFrame == null) {
            return;
        }
        if (currentFrame == null) {
            return;
        }
        for (Channel series : currentFrame.getChannels()) {
            if (series == null) {
                continue;
            }
            SampleData d = series.getSampleData();
            // Neighbour data is matched by channel index. A channel missing from either neighbour
            // ping is left unfiltered.
            int index = d.getChannelIndex();
            SampleData d2 = previousFrame.getSampleData(index);
            if (d2 == null) {
                continue;
            }
            SampleData d3 = frame.getSampleData(index);
            if (d3 == null) {
                continue;
            }
            short[] rawData = d.getRawValues();
            float[] data = d.getValues();
            float[] previousData = d2.getValues();
            float[] nextData = d3.getValues();
            int sample = 0;
            for (float rawValue : data) {
                // Neighbours are located by range rather than by sample index, so pings with
                // different sample spacing or start are still compared at the same distance.
                if (rawValue > owner.spikeThreshold.getFloatValue()) {
                    float range = d.getRange(sample);
                    int index2 = d2.getSampleIndex(range);
                    int index3 = d3.getSampleIndex(range);
                    // A neighbour index outside its array leaves the sample untouched. Example:
                    // with threshold -38 and height 5, a value of -30 is removed only if both
                    // neighbours are below -35.
                    if (index2 >= 0
                            && index2 < previousData.length
                            && index3 >= 0
                            && index3 < nextData.length
                            && previousData[index2]
                                < rawValue - owner.spikeHeight.getFloatValue()
                            && nextData[index3]
                                < rawValue - owner.spikeHeight.getFloatValue()) {
                        // Only the raw array is changed. data stays as read, so later samples in
                        // this loop still compare the current ping's original values.
                        rawData[sample] = -20_000;
                    }
                }
                ++sample;
            }
            // Writes the edited raw array back so the change takes effect on the sample data.
            d.setRawValues(rawData);
        }
    }
}
