// Stand-in for the processing engine's ping: the data of all channels at one time, with the items reported with it.
package no.torteno.korona.data.ping;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Stream;

import no.torteno.korona.data.datagram.ChannelSelection;
import no.torteno.korona.data.grid.DataSize;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.ping.items.channel.BroadbandData;
import no.torteno.korona.data.source.Setup;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.range.DoubleRange;

import org.jetbrains.annotations.Nullable;

/**
 * Channels are numbered from 1. Items are the detections and other objects reported with the ping. The ping number
 * counts the pings of a file from 0; the distance is the vessel's sailed distance in nautical miles.
 */
public class Ping {
    private final Instant time;
    private final Map<Integer, ChannelData> channels = new TreeMap<>();
    private final Map<Integer, BroadbandData> broadband = new TreeMap<>();
    private final Map<Integer, Float> bottomDepths = new TreeMap<>();
    private final List<Object> items = new ArrayList<>();
    private int pingNumber;
    @Nullable private GeoPoint position;
    private double distance;
    @Nullable private Setup setup;
    @Nullable private PingIndex pingIndex;

    public Ping(Instant time) {
        this.time = time;
    }

    /** Reads the ping's data where the engine loads it late; the stand-in's pings hold theirs from the start. */
    public void load() {
    }

    public Instant getTime() {
        return time;
    }

    public long getTimeMillis() {
        return time.toEpochMilli();
    }

    public int getPingNumber() {
        return pingNumber;
    }

    public void setPingNumber(int pingNumber) {
        this.pingNumber = pingNumber;
    }

    /**
     * The ping's index in the data file set that holds it; null before a set holds it.
     */
    @Nullable
    public PingIndex getPingIndex() {
        return pingIndex;
    }

    public void setPingIndex(@Nullable PingIndex pingIndex) {
        this.pingIndex = pingIndex;
    }

    /** Null when the ping has no position. */
    @Nullable
    public GeoPoint getPosition() {
        return position;
    }

    public void setPosition(@Nullable GeoPoint position) {
        this.position = position;
    }

    /** The setup of the data the ping is from (channels, CON1 parts); null until the engine hands it to modules. */
    @Nullable
    public Setup getSetup() {
        return setup;
    }

    /** The ping's metadata: its setup's components (none until the engine hands it a setup). */
    public Setup getMetadata() {
        return setup != null ? setup : Setup.of(List.of());
    }

    /** {@link #getMetadata()}: the components that calibrate its channels (such as the sonar's CON1 configuration). */
    public Setup getCalibrations() {
        return getMetadata();
    }

    public void setSetup(@Nullable Setup setup) {
        this.setup = setup;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /** The channel data of the ping, channel 1 first. */
    public List<ChannelData> getRecords() {
        return List.copyOf(channels.values());
    }

    /** The ping's beams: one per channel, in channel order. */
    public List<no.torteno.korona.data.echo.acoustic.beam.Beam> getBeams() {
        return getRecords().stream().map(no.torteno.korona.data.echo.acoustic.beam.Beam::new).toList();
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
        data.setPing(this);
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

    /**
     * Every item of the ping: its channel data (channel 1 first), its bottom when it has one, then the other items.
     */
    public List<Object> getItems() {
        List<Object> all = new ArrayList<>(channels.values());
        if (!bottomDepths.isEmpty()) {
            all.add(getBottom());
        }
        all.addAll(items);
        return all;
    }

    /** The first item of that type, else the setup's component of that type (such as the sonar's configuration), or null. */
    @Nullable
    public <T> T get(Class<T> type) {
        T item = getItems().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
        return item != null || setup == null ? item : setup.getComponent(type);
    }

    /** The ping's offset along its set in base units: its time in epoch milliseconds. */
    public long getOffset() {
        return getTimeMillis();
    }

    /** The ping's number in its set (as its index holds it). */
    public long getIndex() {
        return pingIndex != null ? pingIndex.getPingNumber() : pingNumber;
    }

    /** {@link #getIndex()}: the number that tells the ping in its set, as the excluded pings name it. */
    public long getId() {
        return getIndex();
    }

    /** Its items and its setup's components, the first of each class and interface, by type. */
    public Map<Class<?>, Object> getAttributes() {
        Map<Class<?>, Object> attributes = new java.util.LinkedHashMap<>();
        for (Object content : contents().toList()) {
            for (Class<?> type = content.getClass(); type != null; type = type.getSuperclass()) {
                putTypes(attributes, type, content);
            }
        }
        return attributes;
    }

    /** The content under its type and the interfaces the type extends, for those not yet held. */
    private static void putTypes(Map<Class<?>, Object> attributes, Class<?> type, Object content) {
        attributes.putIfAbsent(type, content);
        for (Class<?> face : type.getInterfaces()) {
            putTypes(attributes, face, content);
        }
    }

    /** Its items and its setup's components of a type. */
    public <T> Stream<T> streamOf(Class<T> type) {
        return contents().filter(type::isInstance).map(type::cast);
    }

    private Stream<Object> contents() {
        return Stream.concat(getItems().stream(), setup == null ? Stream.empty() : setup.getComponents().stream());
    }

    /** Adds channel data as its channel, a bottom as the bottom of its channels, anything else as an item. */
    public void add(Object item) {
        if (item instanceof ChannelData data) {
            addChannel(data);
        } else if (item instanceof Bottom bottom) {
            bottomDepths.clear();
            for (int i = 0; i < bottom.getDepths().length; i++) {
                bottomDepths.put(i + 1, bottom.getDepths()[i]);
            }
        } else {
            addItem(item);
        }
    }

    public void addAll(Collection<?> items) {
        items.forEach(this::add);
    }

    /** Removes the items of that type: channel data, the bottom and the other items. */
    public void removeAll(Class<?> type) {
        channels.values().removeIf(type::isInstance);
        if (type.isAssignableFrom(Bottom.class)) {
            bottomDepths.clear();
        }
        items.removeIf(type::isInstance);
    }

    public Stream<ChannelData> streamChannelData() {
        return channels.values().stream();
    }

    /** {@link #getFirstChannelData()}: the beam whose sample spacing the ping's ranges take. */
    @Nullable
    public ChannelData getReferenceBeam() {
        return getFirstChannelData();
    }

    /** {@link #getChannel(int)}: a multibeam sonar's beams are its channels, by their base-1 index. */
    @Nullable
    public ChannelData getBeam(int beam) {
        return getChannel(beam);
    }

    /** The data of the lowest channel, or null when the ping has none. */
    @Nullable
    public ChannelData getFirstChannelData() {
        return channels.isEmpty() ? null : channels.values().iterator().next();
    }

    /** {@link #getFirstChannelData()}: the layer of samples the ping is measured by. */
    @Nullable
    public ChannelData getLayer() {
        return getFirstChannelData();
    }

    /** {@link #getRecords()}: every channel's layer of samples. */
    public List<ChannelData> getLayers() {
        return getRecords();
    }

    /** {@link #getSetup()}: the set-up the ping was recorded with (its beam geometry among its components). */
    public Setup getSource() {
        return getSetup();
    }

    /** The depths the ping's channels cover (their first sample's to their last's), or null when it has none. */
    @Nullable
    public DoubleRange getDepthRange() {
        return channels.isEmpty() ? null
                : DoubleRange.of(streamChannelData().mapToDouble(ChannelData::getStartDepth).min().orElseThrow(),
                        streamChannelData().mapToDouble(ChannelData::getMaxRange).max().orElseThrow());
    }

    /** The sonar's settings: its range reaches the farthest sample of its channels (0 without channels). */
    public SonarSettings getSonarSettings() {
        return new SonarSettings(channels.isEmpty() ? 0 : getDepthRange().upper.floatValue());
    }

    /** The samples of the longest channel and the number of channels (the highest channel number). */
    public DataSize getLayout() {
        return new DataSize(streamChannelData().mapToInt(ChannelData::getSampleCount).max().orElse(0),
                channels.keySet().stream().mapToInt(c -> c).max().orElse(0));
    }

    /** The channels the ping has data for. */
    public ChannelSelection getChannelSelection() {
        return new ChannelSelection(new TreeSet<>(channels.keySet()));
    }
}
