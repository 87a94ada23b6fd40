package no.torteno.promus.processing;

import java.util.List;

import no.torteno.korona.computation.ChannelComputation;
import no.torteno.korona.data.datagram.ChannelDatagram;
import no.torteno.korona.data.model.Header;
import no.torteno.korona.data.model.Ping;
import no.torteno.korona.data.model.element.Element;
import no.torteno.korona.data.model.element.layout.ChannelList;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.ParameterName;
import no.torteno.tools.parameter.ParameterType;

/**
 * Removes N channels starting from the last channel
 *
 */
public class ChannelRemover extends ChannelComputation {

  public final IntParameter channelsToRemove = new IntParameter(
      new ParameterName("NumberOfChannelsToRemove"),
      0,
      ParameterType.INTEGER,
      "Number of channels to remove (starting from last channel"
  );

  /**
   * Each pass removes the current last channel, so N passes drop the last N channels. Zero leaves
   * the list unchanged.
   */
  protected Header processHeader(Header subHeader) {
    Header result = subHeader.copy();
    ChannelList channelList = result.getChannelList();
    for (int i = 0; i < this.channelsToRemove.intValue(); ++i) {
      channelList.removeChannel(channelList.getChannelCount());
    }
    return result;
  }

  protected void copyChannelData(Ping in, Ping out) {
    // Channel datagrams numbered above this are dropped; all other elements pass through. Example:
    // 12 channels with 3 removed keeps channels 1 to 9.
    int lastKee = in.getHeader().getChannelList().getChannelCount() - channelsToRemove.intValue();
    //noinspection unchecked
    for (Element record : (List<Element>) in.getElements()) {
      if (record instanceof ChannelDatagram && ((ChannelDatagram) record).getChannelNumber() > lastKee)
        continue;
      out.add(record);
    }
  }
}
