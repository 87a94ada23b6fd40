// Stand-in for the processing engine's ping: the data of all channels at one time, with the items reported with it.
package no.torteno.korona.data.ping;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.ping.items.channel.BroadbandData;

import org.jetbrains.annotations.Nullable;

/**
 * Channels are numbered from 1. Items are the detections and other objects reported with the ping.
 */
public class Ping {
    private final Instant time;
    private final Map<Integer, ChannelData> channels = new TreeMap<>();
    private final Map<Integer, BroadbandData> broadband = new TreeMap<>();
    private final Map<Integer, Float> bottomDepths = new TreeMap<>();
    private final List<Object> items = new ArrayList<>();

    public Ping(Instant time) {
        this.time = time;
    }

    public Instant getTime() {
        return time;
    }

    @Nullable
    public ChannelData getChannel(int channel) {
        return channels.get(channel);
    }

    /** Null when the channel has data at one frequency only. */
    @Nullable
    public BroadbandData getBroadbandData(int channel) {
        return broadband.get(channel);
    }

    public <T> List<T> getItems(Class<T> type) {
        return items.stream().filter(type::isInstance).map(type::cast).toList();
    }

    public Bottom getBottom() {
        int count = Math.max(channels.keySet().stream().mapToInt(c -> c).max().orElse(0),
                bottomDepths.keySet().stream().mapToInt(c -> c).max().orElse(0));
        float[] depths = new float[count];
        bottomDepths.forEach((channel, depth) -> depths[channel - 1] = depth);
        return new Bottom(depths);
    }

    public void addChannel(ChannelData data) {
        channels.put(data.getChannel(), data);
    }

    public void setBroadbandData(int channel, BroadbandData data) {
        broadband.put(channel, data);
    }

    public void setBottomDepth(int channel, float depth) {
        bottomDepths.put(channel, depth);
    }

    public void addItem(Object item) {
        items.add(item);
    }
}
