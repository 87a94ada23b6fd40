package no.torteno.promus.ping;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import no.torteno.korona.data.sector.SectorData;
import no.torteno.korona.data.sector.model.record.BeamRecord;
import no.torteno.korona.util.mask.ChannelMask;
import no.torteno.promus.sector.PromusSectorConfig;
import no.torteno.tools.time.NtTime;

/**
 * Class for handling masking of samples in a PROMUS ping
 */
public final class PingMask implements SampleMask {

	public static final String MASK_TAG = "pingMask";
	public static final String NT_DATE_ATTR = "pingNtDate";
	private static final String BEAM_COUNT_ATTR = "beamCount";
	private static final String BEAMS_IN_FAN_ATTR = "beamsInFan";

	private final ChannelMask[] channels;
	private final long ntDate;
	private final int beamCount;
	private final int beamsInFan;
	private final int[] channelOffsets;

	/**
	 * Constructor using a real sector
	 * <p>
	 * @param sectorData  sector to base mask on
	 */
	public PingMask(SectorData sectorData) {
		// The NT date is kept raw; getDate converts it to milliseconds on each call.
		this.ntDate = sectorData.getHeader().getNtDate();
		// Only sectors carrying a PromusSectorConfig attachment are accepted, because beam count
		// and fan width come from it.
		final PromusSectorConfig sectorConfig = (PromusSectorConfig) sectorData.getAttachments().find(PromusSectorConfig.class);
		if (sectorConfig == null) {
			throw new IllegalArgumentException("Not PROMUS data");
		}
		this.beamCount = sectorConfig.getBeamCount();
		this.beamsInFan = sectorConfig.getBeamsPerSector();
		// Channel slots start null and are created lazily by getOrCreateChannel; index is channel
		// number minus one.
		this.channels = new ChannelMask[beamCount];
		this.channelOffsets = new int[beamCount];
		for (final BeamRecord frame : sectorData.getBeamRecords()) {
			if (frame == null) continue;
			// Transmit channels are 1-based. Records outside 1..beamCount are skipped, leaving
			// that channel's offset at 0.
			final int transmitChannel = frame.getTransmitChannel() - 1;
			if (transmitChannel < 0 || transmitChannel >= this.channelOffsets.length) continue;
			// The offset is first sample plus sample offset, for example 100 + 20 gives 120. Any
			// later channel created for this slot starts from it.
			this.channelOffsets[transmitChannel] = frame.getFirstSample() + frame.getSampleOffset();
		}
	}

	/**
	 * Constructor reading a mask from XML
	 * <p>
	 * @param ntDate  NT date that the mask belongs to
	 * @param root    XML element to read
	 */
	public PingMask(final long ntDate, final Element root) {
		this.ntDate = ntDate;
		// If the attributes are absent, the fixed defaults below apply. A present but non-numeric
		// value throws NumberFormatException.
		final String beamCountAttr = root.attributeValue(BEAM_COUNT_ATTR);
		if (beamCountAttr != null) {
			this.beamCount = Integer.parseInt(beamCountAttr);
		} else {
			this.beamCount = 500;
		}
		final String beamsInFanAttr = root.attributeValue(BEAMS_IN_FAN_ATTR);
		if (beamsInFanAttr != null) {
			this.beamsInFan = Integer.parseInt(beamsInFanAttr);
		} else {
			this.beamsInFan = 25;
		}
		this.channels = new ChannelMask[beamCount];
		// Offsets stay 0 for masks read from XML. Parsed channels carry their own offset from the
		// element.
		this.channelOffsets = new int[this.beamCount];
		this.parseChannels(root);
	}

	/**
	 * Copy constructor
	 * <p>
	 * @param mask mask to copy
	 */
	private PingMask(final PingMask mask) {
		this.ntDate = mask.ntDate;
		this.beamCount = mask.beamCount;
		this.beamsInFan = mask.beamsInFan;
		// The offsets array is shared with the source, not copied. This class writes it only in
		// the sector constructor.
		this.channelOffsets = mask.channelOffsets;

		channels = new ChannelMask[beamCount];
		// Only non-empty channels are copied, so empty or null slots in the source are null here.
		// Map keys are 1-based, hence idx - 1.
		for (Map.Entry<Integer, ChannelMask> channel : mask.nonEmptyChannels().entrySet()) {
			final int idx = channel.getKey();
			final int[] limits = channel.getValue().getRanges().toArray();
			final ChannelMask copy = new ChannelMask(channel.getValue().getOffset());
			channels[idx - 1] = copy;
			// Ranges are flattened as min,max pairs, and each pass consumes two entries.
			for (int i = 0; i < limits.length;) {
				copy.addRange(limits[i++], limits[i++]);
			}
		}
	}

	public Element toElement() {
		final Element root = DocumentHelper.createElement(MASK_TAG)
				.addAttribute(NT_DATE_ATTR, Long.toString(ntDate))
				.addAttribute(BEAM_COUNT_ATTR, Integer.toString(beamCount))
				.addAttribute(BEAMS_IN_FAN_ATTR, Integer.toString(beamsInFan));
		// chNr advances for every slot, skipped ones included, so written numbers always equal
		// index + 1.
		int chNr = 1;
		for (final ChannelMask channel : channels) {
			// Empty channels are not written, and parseChannels leaves them null on read.
			if (channel != null && !channel.isEmpty()) {
				root.add(channel.toElement(chNr, true));
			}
			chNr++;
		}
		return root;
	}

	private void parseChannels(final Element mask) {
		@SuppressWarnings("unchecked")
		List<Element> channelsEL = mask.elements();
		for (Element element : channelsEL) {
			// Every child element needs a 1-based "channel" attribute. A missing attribute fails
			// in parseInt, and a number outside 1..beamCount fails on the array.
			final int chNr = Integer.parseInt(element.attributeValue("channel"));
			channels[chNr - 1] = new ChannelMask(element);
		}
	}

	public PingMask copy() {
		return new PingMask(this);
	}

	/**
	 * Fetches all channels to be modified
	 * <p>
	 * @return array indexed by channel number minus one,
	 *         with null entries for channels with no mask set
	 */
	public ChannelMask[] getChannels() {
		// The live array is returned, so changes through it alter this mask.
		return channels;
	}

	/**
	 * Fetches a channel to be modified.
	 * This method will create an empty channel object if none was present.
	 * <p>
	 * @param beamInFan beam number within the fan
	 * @param fanNumber fan number
	 * @return channel at the specified position
	 */
	public ChannelMask getOrCreateChannelAt(int beamInFan, int fanNumber) {
		// Converted to the 1-based channel number via toIndex.
		final int channelIdx = this.toIndex(beamInFan, fanNumber);
		return this.getOrCreateChannel(channelIdx);
	}

	/**
	 * Fetches a channel to be modified by channel index.
	 * This method will create an empty channel object if none was present.
	 * <p>
	 * @param channelIdx 1-based channel index
	 * @return           channel at the specified index
	 */
	public ChannelMask getOrCreateChannel(final int channelIdx) {
		ChannelMask channel = channels[channelIdx - 1];
		if (channel == null) {
			// A new channel starts at the offset recorded from the sector, or 0 if none was
			// recorded.
			final int offset = channelOffsets[channelIdx - 1];
			channel = new ChannelMask(offset);
			channels[channelIdx - 1] = channel;
		}
		return channel;
	}

	/**
	 * Fetches a channel without modifying it
	 * <p>
	 * @param beamInFan beam number within the fan
	 * @param fanNumber fan number
	 * @return channel at the specified position, possibly
	 *         the shared <code>ChannelMask.EMPTY</code> instance
	 */
	public ChannelMask peekChannelAt(int beamInFan, int fanNumber) {
		final int channelIdx = this.toIndex(beamInFan, fanNumber);
		return this.peekChannel(channelIdx);
	}

	/**
	 * Fetches a channel without modifying it.
	 * <p>
	 * @param channelIdx 1-based channel index
	 * @return           channel at the specified index, possibly
	 *                   the shared <code>ChannelMask.EMPTY</code> instance
	 */
	public ChannelMask peekChannel(final int channelIdx) {
		ChannelMask channel = channels[channelIdx - 1];
		if (channel != null) {
			return channel;
		} else {
			// The shared EMPTY instance is returned, not a slot entry, so callers must not modify
			// it.
			return ChannelMask.EMPTY;
		}
	}

	/**
	 * Creates a map of all channels attached to this mask,
	 * excluding empty ones.
	 * <p>
	 * The map never contains null values.
	 * <p>
	 * @return map of all internally maintained channels,
	 *         indexed 1-<code>beamCount</code>
	 */
	public NavigableMap<Integer, ChannelMask> nonEmptyChannels() {
		NavigableMap<Integer, ChannelMask> result = new TreeMap<Integer, ChannelMask>();
		// Keys run 1..beamCount to match channel numbers, not array indices.
		for (int no = 1; no <= beamCount; ++no) {
			ChannelMask chan = peekChannel(no);
			if (!chan.isEmpty()) {
				result.put(no, chan);
			}
		}
		return result;
	}

	public long getDate() {
		return NtTime.toMillis(ntDate);
	}

	public long getNtDate() {
		return ntDate;
	}

	public int countSamples() {
		int cnt = 0;
		for (ChannelMask chan : channels) {
			if (chan == null) continue;
			final int[] limits = chan.getRanges().toArray();
			// Each min,max pair adds max - min, for example [10, 15] adds 5.
			for (int i = 0; i < limits.length; ) {
				final int min = limits[i++];
				final int max = limits[i++];
				cnt += max - min;
			}
		}
		return cnt;
	}

	public boolean isEmpty() {
		for (ChannelMask chan : channels) {
			if (chan != null && !chan.isEmpty()) return false;
		}
		return true;
	}

	/**
	 * Compares the masks on both PING objects.
	 * Returns true if neither is masked,
	 * or if both are masked at the same samples;
	 * false otherwise.
	 * <p>
	 * @param other another ping to check against
	 * @return      true if the same mask is present on both
	 *              pings
	 */
	public boolean sameMaskAs(PingMask other) {
		if (this.channels.length != other.channels.length) {
			// Channel counts differ, mark as different
			return false;
		}
		for (int channelIdx = 0; channelIdx < channels.length; ++channelIdx) {
			final ChannelMask myMask    = this.channels[channelIdx];
			final ChannelMask otherMask = other.channels[channelIdx];
			// When both channel objects exist, ranges must match exactly. A null slot matches only
			// an absent or empty channel.
			if (myMask != null && otherMask != null) {
				if (!Arrays.equals(myMask.getRanges().toArray(), otherMask.getRanges().toArray())) {
					return false;
				}
			} else {
				final boolean myEmpty    = myMask    == null || myMask.isEmpty();
				final boolean otherEmpty = otherMask == null || otherMask.isEmpty();
				if (myEmpty != otherEmpty) return false;
			}
		}
		return true;
	}

	public void clear() {
		for (ChannelMask chan : channels) {
			if (chan != null) {
				chan.clear();
			}
		}
	}

	@Override
	public boolean isMasked(final int chnNumber, final int sampleNumber) {
		final ChannelMask channel = channels[chnNumber - 1];
		return channel != null && channel.contains(sampleNumber);
	}

	/**
	 * Merges a mask into this ping's mask.
	 * No channel mask of this ping will be deleted or
	 * changed, only added to.
	 * <p>
	 * @param other mask to merge
	 */
	public void mergeFrom(final PingMask other) {
		final ChannelMask[] others = other.getChannels();
		for (int i = 0; i < others.length; ++i) {
			final ChannelMask otherChannel = others[i];
			// Empty channels in the other mask are skipped. A missing or empty local channel
			// receives a copy instead of the other mask's instance.
			if (otherChannel == null || otherChannel.isEmpty()) continue;
			final ChannelMask thisChannel = this.channels[i];
			if (thisChannel == null || thisChannel.isEmpty()) {
				this.channels[i] = otherChannel.copy();
			} else {
				thisChannel.addAll(otherChannel);
			}
		}
	}

	/**
	 * Check if a channel object is present on this mask.
	 * <p>
	 * @param chnNumber global channel number, 1-based
	 * @return          true if a channel object exists at this index,
	 *                  even if it is empty
	 */
	public boolean hasChannel(final int chnNumber) {
		return channels[chnNumber - 1] != null;
	}

	/**
	 * Check if a channel object is present for the given beam and fan.
	 * <p>
	 * @param beamInFan beam number within fan
	 * @param fanNumber fan index (0-based)
	 * @return          true if a channel object exists at this position,
	 *                  even if it is empty
	 */
	public boolean hasChannelAt(final int beamInFan, final int fanNumber) {
		// toIndex is 1-based, matching hasChannel.
		return this.hasChannel(toIndex(beamInFan, fanNumber));
	}

	private int toIndex(final int beamInFan, final int fanNumber) {
		// Gives a 1-based channel number. For example, with 25 beams in a fan, fan 2 beam 3 gives
		// 2*25+3+1 = 54.
		return fanNumber * beamsInFan + beamInFan + 1;
	}

	public boolean overlaps(PingMask other) {
		// Only this mask's non-empty channels are checked. The other mask's missing channels come
		// back as EMPTY.
		for (Map.Entry<Integer, ChannelMask> entry : nonEmptyChannels().entrySet()) {
			final ChannelMask ch1 = entry.getValue();
			final ChannelMask ch2 = other.peekChannel(entry.getKey());
			if (ch1.getRanges().intersects(ch2.getRanges())) {
				return true;
			}
		}
		return false;
	}
}
