/*
 * Copies the input data set and appends a duplicate of each selected channel to its channel set.
 * Then, for every frame, it copies the matching ping and PromusChannelData under the new channel
 * numbers. The constructor filters the channel list once, and copyChannels depends on that
 * filtered order: the i-th entry becomes channel count + i + 1.
 */
package no.torteno.promus.export;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.TransformTask;
import no.torteno.korona.data.display.ChannelSelection;
import no.torteno.korona.data.model.DataSet;
import no.torteno.korona.data.model.DataSource;
import no.torteno.korona.data.model.Frame;
import no.torteno.korona.data.model.acoustic.channel.ChannelSet;
import no.torteno.korona.data.model.acoustic.ping.PingData;
import no.torteno.promus.korona.data.beam.PromusChannelData;

final class ChannelCopyTask extends TransformTask {

    /**
     * Source channel numbers that survived the bounds filter, in parameter order.
     */
    private final List<Integer> channels;

    ChannelCopyTask(ChannelCopy copy,
            ComputationContext context, DataSource input) {
        super(copy, context, input);
        // The channel set is changed on a copy, and that copy is installed with setDataSet.
        DataSet dataSet = input.getDataSet().copy();
        ChannelSet channelSet = dataSet.getChannelSet();

        // Numbers above the current channel count are dropped. With 4 channels, [2, 7] becomes
        // [2].
        channels = copy.channelsToCopy.getValue().stream()
                .filter(channel -> channel <= channelSet.getChannelCount())
                .toList();
        // Append each selected channel to the channel set
        for (int index : channels) {
            // index - 1 converts the one-based number to a list position. The filter ran against
            // the original count, so every position is valid even as the list grows.
            channelSet.addChannel(channelSet.getChannels().get(index - 1));
        }

        setDataSet(dataSet);
    }

    @Override
    public ChannelSelection selectChannels(ChannelSelection channelSelection) {
        // Adds each kept source channel number to the incoming selection in turn.
        ChannelSelection output = channelSelection;
        for (int channel : channels) {
            output = output.withChannel(channel);
        }
        return output;
    }

    @Override
    protected void copyChannels(Frame input, Frame output) {
        // Copy original channels
        output.addAll(input.getData());
        // Copy selected channels to new IDs
        List<Integer> copied = channels;
        for (int i = 0; i < copied.size(); ++i) {
            // With 4 input channels, the first copy gets channel 5 and the second gets 6, matching
            // the order the constructor appended them.
            int channel = input.getChannelSet().getChannelCount() + i + 1;
            // Looked up in output, which already holds the originals, so the original data must be
            // added first.
            PingData channelData = output.getPing(copied.get(i));
            if (channelData != null) {
                PingData newChannelData = channelData.copy();
                newChannelData.setChannel(channel);
                output.add(newChannelData);
            }
            PromusChannelData bottom = output.get(PromusChannelData.class, copied.get(i));
            // A channel with no bottom data in this frame simply gets no bottom copy. Pings are
            // handled the same way above.
            if (bottom != null) {
                PromusChannelData newBottom = new PromusChannelData(bottom);
                newBottom.setChannel(channel);
                output.add(newBottom);
            }
        }
    }
}
