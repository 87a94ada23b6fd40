// Stand-in for the processing engine's channel list: the channels of a data source's setup, channel 1 first.
package no.torteno.korona.data.source;

import java.util.ArrayList;
import java.util.List;

public class ChannelList {
    private final List<Channel> channels;

    public ChannelList(List<Channel> channels) {
        this.channels = new ArrayList<>(channels);
    }

    /** Channel index + 1. */
    public Channel get(int index) {
        return channels.get(index);
    }

    public int size() {
        return channels.size();
    }

    public List<Channel> asList() {
        return channels;
    }

    public void clear() {
        channels.clear();
    }

    /** Adds a copy of the channel as the next channel, with the next number as its id, and gives the copy. */
    public Channel add(Channel template) {
        Channel channel = template.copy(String.valueOf(channels.size() + 1));
        channels.add(channel);
        return channel;
    }
}
