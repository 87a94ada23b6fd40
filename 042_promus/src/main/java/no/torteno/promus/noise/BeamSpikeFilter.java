/*
 * Removes isolated strong samples from each channel of a ping by comparing them with the same
 * sample index in up to four neighbouring channels: the previous and next row and the previous and
 * next column, as given by the EchoConfiguration looked up in start. A sample above SpikeThreshold
 * is overwritten with -20000 unless some present neighbour is higher than the sample minus
 * SpikeHeight. The changed sample arrays are collected per channel and set back on their channels
 * at the end of processPing.
 */
package no.torteno.promus.noise;

import java.util.IdentityHashMap;
import java.util.Map;

import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.ParameterName;

public class BeamSpikeFilter
        extends SimplePingModule {

    public final FloatValueParameter spikeThreshold
            = new FloatValueParameter(new ParameterName("SpikeThreshold"),
                    -38.0f,
                    no.torteno.tools.param.Unit.DECIBELS,
                    "The sample to be removed must have a value higher than this value");
    public final FloatValueParameter spikeHeight
            = new FloatValueParameter(new ParameterName("SpikeHeight"),
                    5.0f,
                    no.torteno.tools.param.Unit.DECIBELS,
                    "The value of samples around the peak must be this much less than the peak value");
    /**
     * Set in start from the data context setup; processPing dereferences it, so start must run
     * first.
     */
    private EchoConfiguration channelTable;

    @Override
    protected void start() {
        channelTable = getDataContext().getSetup().getComponent(EchoConfiguration.class);
    }

    protected void processPing(Ping ping) {
        // Removals are written back only after every channel has been checked against the
        // unmodified neighbour values.
        Map<ChannelData, short[]> updated = new IdentityHashMap<>();
        for (ChannelData channel : ping.getRecords()) {
            if (channel == null) {
                continue;
            }
            int channelId = channel.getChannel();
            // A neighbour index of zero or below yields no neighbour, so that side is simply left
            // out of the test.
            int nextRowIndex = channelTable.nextRowIndex(channelId);
            int previousRowIndex = channelTable.previousRowIndex(channelId);
            int previousCellIndex = channelTable.previousColumnIndex(channelId);
            int nextCellIndex = channelTable.nextColumnIndex(channelId);
            ChannelData nextNeighbor
                    = nextRowIndex > 0 ? ping.getChannel(nextRowIndex) : null;
            ChannelData previousNeighbor
                    = previousRowIndex > 0 ? ping.getChannel(previousRowIndex)
                    : null;
            ChannelData previousCellNeighbor
                    = previousCellIndex > 0 ? ping.getChannel(previousCellIndex)
                    : null;
            ChannelData nextCellNeighbor
                    = nextCellIndex > 0 ? ping.getChannel(nextCellIndex) : null;

            short[] samples = channel.getSamples();
            float[] values = channel.getDecibelValues();

            int index = 0;
            // index tracks the position of v, so neighbour values and samples are read at the same
            // sample position; both the keep branch and the normal path advance it.
            for (float v : values) {
                if (v > spikeThreshold.getFloat()) {
                    // The sample is kept as soon as one neighbour at the same index exceeds v
                    // minus SpikeHeight; missing neighbours and neighbours with too few samples
                    // never keep it. With the defaults, v = -30 dB is removed if every present
                    // neighbour is at most -35 dB, but kept if one reads -34 dB.
                    if ((nextNeighbor != null
                            && nextNeighbor.getDecibelValues().length > index
                            && nextNeighbor.getDecibelValues()[index] > v - spikeHeight.getFloat())
                            || (previousNeighbor != null
                            && previousNeighbor.getDecibelValues().length > index
                            && previousNeighbor.getDecibelValues()[index] > v
                            - spikeHeight.getFloat())
                            || (previousCellNeighbor != null
                            && previousCellNeighbor.getDecibelValues().length > index
                            && previousCellNeighbor.getDecibelValues()[index] > v
                            - spikeHeight.getFloat())
                            || (nextCellNeighbor != null
                            && nextCellNeighbor.getDecibelValues().length > index
                            && nextCellNeighbor.getDecibelValues()[index] > v
                            - spikeHeight.getFloat())) {
                        index++;
                        continue;
                    }
                    samples[index] = -20000;
                }
                index++;
            }
            updated.put(channel, samples);
        }
        updated.forEach(ChannelData::setSamples);
    }
}
