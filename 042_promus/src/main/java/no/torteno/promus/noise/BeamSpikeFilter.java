package no.torteno.promus.noise;

import no.torteno.korona.computation.PingComputation;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.model.beam.BeamCell;
import no.torteno.korona.data.ping.model.beam.BeamData;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.tools.properties.FloatProperty;
import no.torteno.tools.properties.PropertyName;

/**
 * Removes a sample above spikeThreshold unless some neighbouring beam in the channel table has a
 * value within spikeHeight of it at the same sample index. The neighbours are the next and
 * previous row and column.
 */
public class BeamSpikeFilter
        extends PingComputation {

    public final FloatProperty spikeThreshold
            = new FloatProperty(new PropertyName("SpikeThreshold"),
                    -38.0f,
                    no.torteno.tools.properties.Unit.DECIBEL,
                    "The sample to be removed must have a value higher than this value");
    public final FloatProperty spikeHeight
            = new FloatProperty(new PropertyName("SpikeHeight"),
                    5.0f,
                    no.torteno.tools.properties.Unit.DECIBEL,
                    "The value of samples around the peak must be this much less than the peak value");
    /**
     * Set in initialize; processPing relies on it.
     */
    private EchoConfiguration channelTable;

    @Override
    protected void initialize() {
        channelTable = (EchoConfiguration) getSession().getComponent(EchoConfiguration.class);
    }

    protected void processPing(Ping ping) {
        for (BeamCell cell : ping.getCells()) {
            if (cell == null) {
                continue;
            }
            BeamData channel = cell.getBeamData();
            int channelId = channel.getChannel();
            int nextRowIndex = channelTable.nextRowIndex(channelId);
            int previousRowIndex = channelTable.previousRowIndex(channelId);
            int previousCellIndex = channelTable.previousColumnIndex(channelId);
            int nextCellIndex = channelTable.nextColumnIndex(channelId);
            // Only positive indices are looked up, so 0 or less means there is no neighbour in
            // that direction.
            BeamData nextNeighbor
                    = nextRowIndex > 0 ? ping.findChannel(nextRowIndex) : null;
            BeamData previousNeighbor
                    = previousRowIndex > 0 ? ping.findChannel(previousRowIndex)
                    : null;
            BeamData previousCellNeighbor
                    = previousCellIndex > 0 ? ping.findChannel(previousCellIndex)
                    : null;
            BeamData nextCellNeighbor
                    = nextCellIndex > 0 ? ping.findChannel(nextCellIndex) : null;

            short[] samples = channel.getSamples();
            float[] values = channel.getDecibelValues();

            int index = 0;
            // With v = -30 and spikeHeight 5, the sample is kept if any neighbour exceeds -35 at
            // that index. Neighbours that are missing or too short never keep a sample, so a beam
            // with no neighbours loses every sample above the threshold.
            for (float v : values) {
                if (v > spikeThreshold.floatValue()) {
                    if ((nextNeighbor != null
                            && nextNeighbor.getDecibelValues().length > index
                            && nextNeighbor.getDecibelValues()[index] > v - spikeHeight.floatValue())
                            || (previousNeighbor != null
                            && previousNeighbor.getDecibelValues().length > index
                            && previousNeighbor.getDecibelValues()[index] > v
                            - spikeHeight.floatValue())
                            || (previousCellNeighbor != null
                            && previousCellNeighbor.getDecibelValues().length > index
                            && previousCellNeighbor.getDecibelValues()[index] > v
                            - spikeHeight.floatValue())
                            || (nextCellNeighbor != null
                            && nextCellNeighbor.getDecibelValues().length > index
                            && nextCellNeighbor.getDecibelValues()[index] > v
                            - spikeHeight.floatValue())) {
                        index++;
                        continue;
                    }
                    samples[index] = -20000;
                }
                index++;
            }
            channel.setSamples(samples);
        }
    }
}
