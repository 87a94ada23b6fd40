package no.torteno.promus.processing;

import com.google.common.collect.ImmutableList;

import java.util.List;

import no.torteno.korona.computation.ChannelComputation;
import no.torteno.korona.data.datagram.ChannelSelection;
import no.torteno.korona.data.datagram.Datagram;
import no.torteno.korona.data.model.Header;
import no.torteno.korona.data.model.Ping;
import no.torteno.korona.data.model.element.channel.ChannelSamples;
import no.torteno.korona.data.model.element.layout.ChannelInfo;
import no.torteno.korona.data.model.element.layout.ChannelList;
import no.torteno.promus.echo.CountedRecord;
import no.torteno.tools.parameter.ListParameter;
import no.torteno.tools.parameter.ParameterName;
import no.torteno.tools.parameter.ParameterType;

/**
 * Copy some channels
 *
 */
public class ChannelCopier extends ChannelComputation {

  public ListParameter channels = new ListParameter(
      new ParameterName("ChannelsToCopy"),
      ImmutableList.of(),
      ParameterType.INTEGER_LIST,
      "Comma separated list of channels to copy."
  );

  /**
   * Appends a copy of each listed channel's info to the end of the channel list. Entries are
   * 1-based, and a repeated entry is appended again.
   */
  protected Header processHeader(Header subHeader) {
    Header result = subHeader.copy();
    ChannelList channelList = result.getChannelList();
    //noinspection unchecked
    for (Integer i : (List<Integer>) this.channels.getValue()) {
      channelList.add((ChannelInfo) channelList.getChannels().get(i-1));
    }
    return result;
  }

  protected ChannelSelection selectChannels(Ping ping) {
    ChannelSelection selected = ping.getChannelSelection();
    //noinspection unchecked
    for (Integer i : (List<Integer>) this.channels.getValue()) {
      selected = selected.with(i);
    }
    return selected;
  }

  protected void copyChannelData(Ping in, Ping out) {
    out.addAll(in.getElements());
    //noinspection unchecked
    List<Integer> channelKeys = (List<Integer>) channels.getValue();
    // New channel numbers follow the input's channel count in list order. Example: 10 input
    // channels and list [2, 5] give channels 11 and 12.
    for (int i = 0; i < channelKeys.size(); ++i) {
      int newId = in.getChannelList().getChannelCount() + i + 1;
      // Looked up in the output ping, which already holds every input element at this point.
      ChannelSamples channel = out.findChannelSamples(channelKeys.get(i));
      // A listed channel without samples gets no sample copy, but its new number is still used.
      if (channel != null) {
        ChannelSamples copy = channel.copy();
        copy.setChannelNumber(newId);
        out.add(copy);
      }
      Datagram channelRecord = out.getDatagram(channelKeys.get(i));
      // A counted record for the channel is duplicated with its value set to the new channel
      // number.
      if ((Object) channelRecord instanceof CountedRecord) {
        CountedRecord r = (CountedRecord) (Object) channelRecord;
        CountedRecord copy = new CountedRecord(r);
        copy.setValue(newId);
        out.add(copy);
      }
    }
  }
}
