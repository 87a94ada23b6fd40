/*
 * Duplicates configured channels under new channel numbers. The constructor takes the source
 * dataset's copyDataset, appends the entry of each listed channel to its channel list, and sets it
 * as the output dataset. selectChannels adds each listed channel to a data selection. copyChannels
 * puts all input items into the output ping, then adds a renumbered copy of each listed channel's
 * beam and PromusPing item on the channels after the ping's highest.
 */
package no.torteno.promus.output;

import java.util.List;

import no.torteno.korona.computation.ComputationEnvironment;
import no.torteno.korona.computation.ConvertingComputation;
import no.torteno.korona.data.item.DataSelection;
import no.torteno.korona.data.model.DataFormat;
import no.torteno.korona.data.model.Dataset;
import no.torteno.korona.data.model.Ping;
import no.torteno.korona.data.model.content.beam.SampleBeam;
import no.torteno.korona.data.model.content.channel.ChannelList;
import no.torteno.promus.sector.PromusPing;

/**
 * Computation for {@link ChannelCopy}.
 */
final class ChannelCopyComputation extends ConvertingComputation
{
    private final ChannelCopy parameters;
    
    ChannelCopyComputation(ChannelCopy channelCopy, ComputationEnvironment env, DataFormat format)
    {
        super(channelCopy, env, format);
        this.parameters = channelCopy;
        
        Dataset dataset = format.getSource().copyDataset();
        ChannelList channels = dataset.getChannelList();
        for (Integer channel : parameters.channelsToCopy.getValue())
        {
            // Numbers are one-based, so channel 1 is list index 0; a number listed twice appends
            // its entry twice.
            channels.add(channels.getChannels().get(channel - 1));
        }
        setOutputDataset(dataset);
    }
                
    public DataSelection selectChannels(DataSelection data)
    {
        for (Integer channel : parameters.channelsToCopy.getValue())
        {
            data = data.withChannel(channel);
        }
        return data;
    }
    
    protected void copyChannels(Ping ping, Ping output)
    {
        // Copy all data from the source channel(s) on to an output channel starting 
        // after the latest channel in the ping
        output.addAll(ping.getItems());

        List<Integer> channelsToCopy = parameters.channelsToCopy.getValue();
        for (int i = 0; i < channelsToCopy.size(); i++)
        {
            // Targets follow the input ping's maximum channel in list order: with a maximum of 8
            // and list [2, 5], channel 2 goes to 9 and channel 5 to 10.
            int targetChannel = ping.getChannelInfo().getMaxChannel() + i + 1;
            // Copy beam data
            SampleBeam beam = output.getBeam(channelsToCopy.get(i));
            // A channel without a beam in this ping is skipped, but its target number is still
            // used for the PromusPing copy.
            if (beam != null)
            {
                SampleBeam copied = beam.copy();
                copied.setChannel(targetChannel);
                output.add(copied);
            }
            // copy ping data
            PromusPing p = output.get(PromusPing.class, channelsToCopy.get(i));
            if (p != null)
            {
                // The copy gets the target channel, leaving the original item on its own channel.
                PromusPing pCopy = new PromusPing(p);
                pCopy.setChannel(targetChannel);
                output.add(pCopy);
            }
        }
    }
}
