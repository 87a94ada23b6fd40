/*
 * Within one ping, overwrites each sample above the threshold unless a neighbouring channel is
 * close to it in strength. The neighbours are the previous and next beam and the previous and next
 * fan, taken from the sector configuration. Edits go into cloned raw arrays collected per
 * SampleData and are applied only after all channels are checked. Every decision therefore uses
 * original values, whatever order the channels come in.
 */
package no.torteno.promus.spikes;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.InPlaceComputation;
import no.torteno.korona.data.model.DataSet;
import no.torteno.korona.data.model.Ping;
import no.torteno.korona.data.model.channel.samples.Channel;
import no.torteno.korona.data.model.channel.samples.SampleData;
import no.torteno.promus.sector.PromusSectorConfig;

import java.util.IdentityHashMap;
import java.util.Map;

final class SpikeRemoverComputation extends InPlaceComputation {
    private final SpikeRemover owner;
    private final PromusSectorConfig pingData;

    SpikeRemoverComputation(
            SpikeRemover owner, ComputationContext context, DataSet data) {
        super(owner, context, data);
        this.owner = owner;
        pingData
            = (PromusSectorConfig)requireDataConfig(
                PromusSectorConfig.class, "Not PROMUS data");
    }

    @Override
    protected void processPing(Ping d) {
        // Removals are written back only after every channel has been checked against the
        // unmodified neighbour values.
        Map<SampleData, short[]> updated = new IdentityHashMap<>();
        for (Channel series : d.getChannels()) {
            if (series == null) {
                continue;
            }
            SampleData d2 = series.getSampleData();
            int index = d2.getChannelIndex();
            // Only positive neighbour indices are looked up. Any other index leaves that neighbour
            // null, and a null neighbour never blocks removal.
            int aIndex = pingData.getPreviousBeamChannel(index);
            int cIndex = pingData.getPreviousFanChannel(index);
            int bIndex = pingData.getNextBeamChannel(index);
            int dIndex = pingData.getNextFanChannel(index);
            SampleData d2a = aIndex > 0 ? d.getSampleData(aIndex) : null;
            SampleData d2c = cIndex > 0 ? d.getSampleData(cIndex) : null;
            SampleData d2b = bIndex > 0 ? d.getSampleData(bIndex) : null;
            SampleData d2d = dIndex > 0 ? d.getSampleData(dIndex) : null;
            // Cloning keeps getValues reporting the original data for this and all later channels
            // until the final write-back.
            short[] rawData = d2.getRawValues().clone();
            int i = 0;
            for (float f : d2.getValues()) {
                if (f > owner.spikeThreshold.getFloatValue()) {
                    // A spike only if no neighbouring channel is as strong
                    if ((d2a == null
                            || d2a.getValues().length <= i
                            || !(d2a.getValues()[i] > f - owner.spikeHeight.getFloatValue()))
                        && (d2c == null
                            || d2c.getValues().length <= i
                            || !(d2c.getValues()[i] > f - owner.spikeHeight.getFloatValue()))
                        && (d2b == null
                            || d2b.getValues().length <= i
                            || !(d2b.getValues()[i] > f - owner.spikeHeight.getFloatValue()))
                        && (d2d == null
                            || d2d.getValues().length <= i
                            || !(d2d.getValues()[i] > f - owner.spikeHeight.getFloatValue()))) {
                        rawData[i] = -20000;
                    }
                }
                ++i;
            }
            // Keyed by object identity, so each SampleData instance gets exactly its own edited
            // array.
            updated.put(d2, rawData);
        }
        // Applied last so that no channel's removal changes the values its neighbours were judged
        // against.
        for (Map.Entry<SampleData, short[]> entry : updated.entrySet()) {
            entry.getKey().setRawValues(entry.getValue());
        }
    }
}
