package no.torteno.promus.ping;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.util.mask.ChannelMask;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.tools.time.NtTime;

import org.dom4j.Attribute;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

/**
 * Mask for echo data. Tracks removed channel data that should not be rendered.
 */
public class PingMaskSet implements IndexPredicate {

    public static final String ROOT_ELEMENT_NAME = "pingMask";
    public static final String PING_NT_DATE_ATTR = "pingNtDate";
    
    private static final String BEAM_COUNT_ATTR = "beamCount";
    private static final String BEAMS_IN_FAN_ATTR = "beamsInFan";

    /**
     * Removed channel data.
     * Channel numbers are indices + 1.
     */
    private final ChannelMask[] channels;
    private final long pingNtDate;
    
    /**
     * Number of beams sampled in total.
     */
    private final int beamCount;
    /**
     * Number of beams emitted in each fan.
     * The number of fans is beamCount / beamsInFan.
     */
    private final int beamsInFan;
    
    private final int[] channelStarts;
    /**
     * Each channel's number of samples in the ping (0 when read from XML): how far a grow search may go.
     */
    private final int[] channelCounts;

    public PingMaskSet(Ping data) {
        pingNtDate = NtTime.fromMillis(data.getTimeMillis());
        final EchoConfiguration config = data.getSetup().getComponent(EchoConfiguration.class);
        beamCount = config.getSampleCount();
        beamsInFan = config.getSectorSize();
        channels = new ChannelMask[beamCount];
        channelStarts = new int[beamCount];
        channelCounts = new int[beamCount];
        
        for (ChannelData ping : data.getRecords()) {
            if(ping == null) {
                continue;
            }
            
            // Beam channels are one-based, so channel 1 maps to index 0.
            final int channelIdx = ping.getChannel()-1;
            if(channelIdx < 0 || channelIdx >= channelStarts.length) {
                //No mapping for this channel
                continue;
            }
            
            // If several beams carry the same channel, the last one read sets its start.
            channelStarts[channelIdx] = ping.getFirstSampleIndex();
            channelCounts[channelIdx] = ping.getSampleCount();
        }
    }

    public PingMaskSet(long pingNtDate, Element element) {
        this.pingNtDate = pingNtDate;
        final Attribute countAttr = element.attribute(BEAM_COUNT_ATTR);
        if(countAttr != null) {
            beamCount = Integer.parseInt(countAttr.getValue());
        } else {
            // Falls back to 500 beams when the attribute is absent.
            beamCount = 500;
        }
        final Attribute beamsInFanAttr = element.attribute(BEAMS_IN_FAN_ATTR);
        if(beamsInFanAttr != null) {
            beamsInFan = Integer.parseInt(beamsInFanAttr.getValue());
        } else {
            // Falls back to 25 beams per fan when the attribute is absent.
            beamsInFan = 25;
        }
        channels = new ChannelMask[beamCount];
        // Starts stay zero when read from XML, so channels created later by channel() begin at
        // index 0.
        channelStarts = new int[beamCount];
        channelCounts = new int[beamCount];
        
        readChannels(element);
    }
    
    /**
     * Copies the data set-up from the provided template.
     */
    public PingMaskSet(final PingMaskSet template) {
        this.pingNtDate = template.pingNtDate;
        this.beamCount = template.beamCount;
        this.beamsInFan = template.beamsInFan;
        // The array is shared with the template, not copied. It is only written while the PingData
        // constructor runs, so both sets see the same starts.
        this.channelStarts = template.channelStarts;
        this.channelCounts = template.channelCounts;
        
        // Each active channel is rebuilt range by range, so changing the copy leaves the template
        // untouched. Empty channels stay null here.
        channels = new ChannelMask[beamCount];
        for(Map.Entry<Integer, ChannelMask> entry : template.activeChannels().entrySet()) {
            int channelNo = entry.getKey();
            final int[] ranges = entry.getValue().getRanges().toArray();
            final ChannelMask newChannel = new ChannelMask(entry.getValue().getFirstIndex());
            channels[channelNo - 1] = newChannel;
            for(int i = 0; i < ranges.length;) {
                // Ranges come as flat start/end pairs. Java evaluates arguments left to right, so
                // the first read is the start and the second is the end.
                newChannel.addRange(ranges[i++], ranges[i++]);
            }
        }
    }
    
    /**
     * Creates an XML element for this ping set.
     */
    public Element toElement() {
        // Beam count and fan size are written so the Element constructor can size the arrays
        // again.
        final Element root = DocumentHelper.createElement(ROOT_ELEMENT_NAME).addAttribute(PING_NT_DATE_ATTR, Long.toString(pingNtDate))
                .addAttribute(BEAM_COUNT_ATTR, Integer.toString(beamCount))
                .addAttribute(BEAMS_IN_FAN_ATTR, Integer.toString(beamsInFan));
        int channelNo = 1;
        for(ChannelMask channel : channels) {
            // Empty channels are not written, but channelNo still advances, so the numbers match
            // array positions.
            if(channel != null && !channel.isEmpty()) {
                root.add(channel.toElement(channelNo, true));
            }
            channelNo++;
        }
        
        return root;
    }
        
    private void readChannels(Element elem) {
        for (Element channel : elem.elements()) {
            // Every child element must carry a channel attribute in 1..beamCount. Otherwise
            // parsing or indexing throws.
            int channelNo = Integer.parseInt(channel.attributeValue("channel"));
            channels[channelNo - 1] = new ChannelMask(channel);
        }
    }
    
    public ChannelMask getChannel(int beamNo, int fanNo) {
        return channel(toChannelIndex(beamNo, fanNo));
    }
    
    /**
     * Returns channel data for the specified channel as a newly created channel if necessary.
     * @param channelNumber The channel number where the first channel is 1.
     */
    public ChannelMask channel(int channelNumber) {
        // Creates and stores a mask on first use, so hasChannel is true from then on, even while
        // the mask is empty. channelNumber must be 1..beamCount.
        ChannelMask existingChannel = channels[channelNumber - 1];
        if(existingChannel == null) {
            final int firstIndex = channelStarts[channelNumber - 1];
            existingChannel = new ChannelMask(firstIndex, channelCounts[channelNumber - 1]);
            channels[channelNumber - 1] = existingChannel;
        }
        return existingChannel;
    }
    
    public ChannelMask findChannelInFan(int beamNo, int fanNo) {
        return findChannel(toChannelIndex(beamNo, fanNo));
    }

    /**
     * Returns removed sample data for a channel.
     * @param channelNumber The number of the channel where the first channel is numbered 1.
     * @return Removed samples, or {@link ChannelMask#EMPTY} if all samples are included.
     */
    public ChannelMask findChannel(int channelNumber) {
        // Never allocates, and EMPTY is a shared instance. Use channel() when the mask is to be
        // changed.
        ChannelMask data = channels[channelNumber - 1];
        if (data == null) {
            return ChannelMask.EMPTY;
        }
        return data;
    }
    
    /**
     * Gets a map of all channels that have samples, keyed by channel number.
     */
    public NavigableMap<Integer, ChannelMask> activeChannels() {
        // TreeMap keeps the channels in ascending order.
        NavigableMap<Integer, ChannelMask> map = new TreeMap<>();
        for(int channelNo = 1; channelNo <= beamCount; channelNo++) {
            ChannelMask channel = findChannel(channelNo);
            if(!channel.isEmpty()) {
                map.put(channelNo, channel);
            }
        }
        return map;
    }
    
    /**
     * Calculates the time of the ping emission.
     */
    public long getPingTime() {
        return NtTime.toMillis(pingNtDate);
    }

    /** The key its ping is found by: the ping's NT date. */
    public long getKey() {
        return getPingNtDate();
    }

    public long getPingNtDate() {
        return pingNtDate;
    }
        
    /** The channels that have samples ({@link #activeChannels()}). */
    public NavigableMap<Integer, ChannelMask> getChannelMasks() {
        return activeChannels();
    }

    /** A channel's samples by beam and fan ({@link #findChannelInFan(int, int)}). */
    public ChannelMask getMask(int beamNo, int fanNo) {
        return findChannelInFan(beamNo, fanNo);
    }

    /** What a grown mask ranks by: its samples ({@link #totalSampleCount()}). */
    public int getScore() {
        return totalSampleCount();
    }

    /**
     * The total number of samples in this mask set.
     */
    public int totalSampleCount() {
        int count = 0;
        for(ChannelMask channel : channels) {
            if(channel != null) {
                final int[] channelRanges = channel.getRanges().toArray();
                for(int i = 0; i < channelRanges.length;) {
                    int from = channelRanges[i++];
                    // Each pair adds end minus start. For example, 10..15 adds 5.
                    count += channelRanges[i++] - from;
                }
            }
        }
        return count;
    }
    
    /**
     * Whether this mask is empty (contains no data).
     */
    public boolean isEmpty() {
        for(ChannelMask channel : channels) {
            if(channel != null && !channel.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Marks in each channel mask the samples a grow search accepted, and drops the channel masks left empty, so
     * {@link #hasChannel} is false for them again.
     */
    public void update() {
        for(int i = 0; i < channels.length; i++) {
            if(channels[i] != null) {
                channels[i].update();
            }
            if(channels[i] != null && channels[i].isEmpty()) {
                channels[i] = null;
            }
        }
    }

    /**
     * Removes all mask data.
     */
    public void resetChannels() {
        for(ChannelMask channel : channels) {
            if(channel != null) {
                channel.clear();
            }
        }
    }
    
    @Override
    public boolean test(int channelIdx, int sampleIdx) {
        // Despite its name, channelIdx is a one-based channel number. Returns true when the sample
        // is kept, meaning it has not been removed.
        final ChannelMask sampleMask = channels[channelIdx-1];
        return sampleMask == null || !sampleMask.contains(sampleIdx);
    }
    
    /**
     * Merges mask data from another ping set.
     */
    public void mergeFrom(final PingMaskSet other) {
        // Only this set's channel range is visited. The other set must have at least as many
        // channels, or findChannel throws.
        for(int ch = 1; ch < beamCount + 1; ch++) {
            final ChannelMask otherChannel = other.findChannel(ch);
            if(!otherChannel.isEmpty()) {
                channel(ch).addAll(otherChannel);
            }
        }
    }
    
    /**
     * Merges two ping sets into one.
     * @param a The first set.
     * @param b The second set.
     * @return The combined set.
     */
    @Nullable
    public static PingMaskSet merge(@Nullable final PingMaskSet a, @Nullable final PingMaskSet b) {
        PingMaskSet result;
        // Neither argument is changed. The result is always a new set, sized like a when a is
        // present.
        if(a == null && b == null) {
            return null;
        } else if(a != null) {
            result = new PingMaskSet(a);
            if(b != null) {
                result.mergeFrom(b);
            }
        } else {
            result = new PingMaskSet(b);
        }
        return result;
    }

    public boolean hasChannel(int channelNo) {
        // True once a mask exists, even an empty one.
        return channels[channelNo - 1] != null;
    }
    
    public boolean hasBeam(int beamNo, int fanNo) {
        return hasChannel(toChannelIndex(beamNo, fanNo));
    }

    private int toChannelIndex(int beamNo, int fanNo) {
        // beamNo and fanNo are zero-based and the result is a one-based channel number. For
        // example, with 25 beams per fan, fan 2, beam 3 gives 2 * 25 + 3 + 1 = 54.
        return fanNo * beamsInFan + beamNo + 1;
    }
    
    /**
     * Check if this set contains any samples that are also contained in another set.
     * @param other The set to compare against.
     * @return {@code true} if the sets overlap, {@code false} if none of the samples occur in both sets.
     */
    public boolean overlaps(final PingMaskSet other) {
        // Only channels active in this set can overlap, so the others are skipped.
        for(Map.Entry<Integer, ChannelMask> entry : activeChannels().entrySet()) {
            ChannelMask otherChannel = other.findChannel(entry.getKey());
            if(entry.getValue().getRanges().intersects(otherChannel.getRanges())) {
                return true;
            }
        }
        return false;
    }
}
