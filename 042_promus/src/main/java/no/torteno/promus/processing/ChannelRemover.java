/*
 * Drops the last N channels. processHeader removes N entries from the end of the header's channel
 * list. copyChannelData copies every item except ChannelData numbered above count-N. Example: with
 * 10 channels and N=3, channels 8, 9 and 10 are dropped. Non-channel items pass through unchanged,
 * and N=0 copies everything.
 */
package no.torteno.promus.processing;

import java.util.List;

import no.torteno.korona.computation.ChannelComputation;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.source.ChannelList;
import no.torteno.korona.data.source.Setup;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

/**
 * Removes N channels starting from the last channel
 *
 */
public class ChannelRemover extends ChannelComputation {

  public final IntParameter channelsToRemove = new IntParameter(
      new ParameterName("NumberOfChannelsToRemove"),
      0,
      Unit.NONE,
      "Number of channels to remove (starting from last channel"
  );

  protected Setup processHeader(Setup subHeader) {
    Setup result = subHeader.copy();
    ChannelList channelList = result.getChannels();
    for (int i = 0; i < this.channelsToRemove.getInt(); ++i) {
      // Each pass removes the current last entry, so N passes remove the last N entries.
      channelList.asList().remove(channelList.size() - 1);
    }
    return result;
  }

  protected void copyChannelData(Ping in, Ping out) {
    int lastChannel = in.getLayout().getChannels() - channelsToRemove.getInt();
    //noinspection unchecked
    for (Object record : in.getItems()) {
      if (record instanceof ChannelData && ((ChannelData) record).getChannel() > lastChannel)
        continue;
      out.add(record);
    }
  }
}
