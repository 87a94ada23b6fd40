/*
 * A channel computation that appends copies of chosen channels as new channels. processHeader
 * appends the listed 1-based channel entries to the header's channel list. selectChannels adds the
 * same numbers to the ping's selection. copyChannelData copies every input item, then gives the
 * copy of the i-th listed channel the number channelCount+i+1. Example: with 8 channels and the
 * list [2, 5], channel 2 is copied as 9 and channel 5 as 10. A matching CountedRecord is copied
 * with the same new number.
 */
package no.torteno.promus.processing;

import com.google.common.collect.ImmutableList;

import java.util.List;

import no.torteno.korona.computation.ChannelComputation;
import no.torteno.korona.data.datagram.ChannelSelection;
import no.torteno.korona.data.datagram.Datagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.source.ChannelList;
import no.torteno.korona.data.source.Setup;
import no.torteno.promus.echo.CountedRecord;
import no.torteno.tools.param.Converters;
import no.torteno.tools.param.ListParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

/**
 * Copy some channels
 *
 */
public class ChannelCopier extends ChannelComputation {

  public ListParameter<Integer> channels = new ListParameter<>(
      new ParameterName("ChannelsToCopy"),
      ImmutableList.of(),
      Unit.NONE,
      "Comma separated list of channels to copy.",
      Converters.INTEGER
  );

  protected Setup processHeader(Setup subHeader) {
    Setup result = subHeader.copy();
    ChannelList channelList = result.getChannels();
    //noinspection unchecked
    for (Integer i : this.channels.getValue()) {
      // Channel numbers are 1-based, so key i reads list position i-1.
      channelList.add(channelList.get(i-1));
    }
    return result;
  }

  protected ChannelSelection selectChannels(Ping ping) {
    ChannelSelection selected = ping.getChannelSelection();
    //noinspection unchecked
    for (Integer i : this.channels.getValue()) {
      selected = selected.with(i);
    }
    return selected;
  }

  protected void copyChannelData(Ping in, Ping out) {
    out.addAll(in.getItems());
    //noinspection unchecked
    List<Integer> channelKeys = channels.getValue();
    for (int i = 0; i < channelKeys.size(); ++i) {
      // New numbers come from the input layout's channel count plus the position in the list, so
      // the order of the list decides the numbering.
      int newId = in.getLayout().getChannels() + i + 1;
      ChannelData channel = out.getChannel(channelKeys.get(i));
      // A listed channel that is absent from this ping is skipped, but its new number is still
      // used up.
      if (channel != null) {
        ChannelData copy = channel.copy();
        copy.setChannel(newId);
        out.add(copy);
      }
      int key = channelKeys.get(i);
      // Only the first CountedRecord whose value equals the key is copied. The instanceof test
      // also rejects the null from orElse.
      Datagram channelRecord = out.getItems(CountedRecord.class).stream().filter(r -> r.getValue() == key).findFirst().orElse(null);
      if (channelRecord instanceof CountedRecord) {
        CountedRecord r = (CountedRecord) channelRecord;
        CountedRecord copy = new CountedRecord(r);
        copy.setValue(newId);
        out.add(copy);
      }
    }
  }
}
