package no.torteno.promus.lsss.session;

import java.util.List;

import no.torteno.korona.data.calendar.CalendarSpan;
import no.torteno.korona.data.calendar.DataCalendar;
import no.torteno.korona.data.model.DataType;
import no.torteno.korona.data.model.PingRange;
import no.torteno.korona.data.model.TimeSlot;
import no.torteno.lsss.LsssApplication;
import no.torteno.lsss.event.RangeEvent;
import no.torteno.lsss.event.RangeEventType;
import no.torteno.tools.event.Signal;
import no.torteno.tools.range.Query;
import no.torteno.tools.range.RangeSet;
import no.torteno.tools.range.RangeTree;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Keeps two sets of excluded slots: ranges marked in the range model and pings excluded one at a
 * time. A slot counts as excluded if either set holds it.
 */
public class ExclusionRanges {

	private static final String RANGES_TAG = "exclusionRanges";
	private static final String PINGS_TAG = "exclusionPings";
	private static final String TIME_RANGE_TAG = "timeRange";
	private static final String START_TAG = "start";
	private static final String PING_COUNT_TAG = "numberOfPings";

	private final SessionController owner;
	private final RangeSet<TimeSlot> rangeSet = new RangeTree<>();
	private final RangeSet<TimeSlot> pingSet = new RangeTree<>();
	private final Signal changes = new Signal();
	private boolean batching;

	public ExclusionRanges(SessionController owner) {
		this.owner = owner;
	}

	public void bind(LsssApplication session) {
		session.getRangeModel().getEvents().subscribe(e -> {
			RangeEvent ffe = (RangeEvent)e;
			// Only mark events matter. The range is then added or removed depending on whether the
			// model still marks it.
			if (ffe.getType() != RangeEventType.MARK) return;

			PingRange range = ffe.getRange();
			// Only the part inside the navigator's range is stored, and a range wholly outside it
			// is ignored.
			PingRange clipped = owner.getConfig().clip(range);
			if (clipped.isEmpty()) return;

			if (session.getRangeModel().isMarked(range)) {
				addRange(clipped);
			} else {
				removeRange(clipped);
			}
		});
	}

	public void clear() {
		pingSet.clear();
		rangeSet.clear();
		fireChanged();
	}

	private void fireChanged() {
		// While batching, no change is fired. Calling setBatching(false) fires once to catch up.
		if (batching) return;
		changes.fire();
	}

	public void setBatching(boolean batching) {
		this.batching = batching;
		fireChanged();
	}

	public Signal getChanges() {
		return changes;
	}

	public RangeSet<TimeSlot> getRanges() {
		return rangeSet;
	}

	public RangeSet<TimeSlot> getPings() {
		return pingSet;
	}

	public boolean contains(TimeSlot slot) {
		return pingSet.contains(slot) || rangeSet.contains(slot);
	}

	public void excludePingAt(TimeSlot slot) {
		DataCalendar calendar = owner.getCalendar();

		// A single ping is the range from its slot to the slot with the next index.
		addPingRange(PingRange.of(slot, calendar.find(
				slot.getIndex() + 1, DataType.INDEX)));
	}

	public void addPingRange(PingRange range) {
		pingSet.add(range);
		fireChanged();
	}

	public void includePingAt(TimeSlot slot) {
		DataCalendar calendar = owner.getCalendar();

		removePingRange(PingRange.of(slot, calendar.find(
				slot.getIndex() + 1, DataType.INDEX)));
	}

	public void removePingRange(PingRange range) {
		pingSet.remove(range);
		fireChanged();
	}

	public void addRange(PingRange range) {
		rangeSet.add(range);
		fireChanged();
	}

	public void removeRange(PingRange range) {
		rangeSet.remove(range);
		fireChanged();
	}

	public void readXml(Element element) {
		Element node = element.element(RANGES_TAG);
		if (node != null) {
			for(Element e : (List<Element>)node.elements(TIME_RANGE_TAG)) {
				addRange(parseRange(e));
			}
			// The single-ping exclusions are nested inside the ranges element
			node = node.element(PINGS_TAG);
			if (node != null) {
				for(Element e : (List<Element>)node.elements(TIME_RANGE_TAG)) {
					addPingRange(parseRange(e));
				}
			}
		}
	}

	public Element toXml(CalendarSpan calendar) {
		Element xml = DocumentHelper.createElement(RANGES_TAG);
		{
			for(Query<TimeSlot> query : rangeSet) {
				Element element = DocumentHelper.createElement(TIME_RANGE_TAG);
				// Only the part inside the calendar's range is written, and ranges lying wholly
				// outside it are dropped.
				if (writeRange(calendar.getRange(), query, element)) {
					xml.add(element);
				}
			}
		}

		{
			Element pings = DocumentHelper.createElement(PINGS_TAG);

			for(Query<TimeSlot> query : pingSet) {
				Element element = DocumentHelper.createElement(TIME_RANGE_TAG);
				if (writeRange(calendar.getRange(), query, element)) {
					pings.add(element);
				}
			}

			// The pings element is always written, even when empty, inside the ranges element
			// where readXml looks for it.
			xml.add(pings);
		}

		return xml;
	}

	private PingRange parseRange(Element element) {
		// A missing attribute or a malformed number makes this throw.
		double time = Double.parseDouble(element.attribute(START_TAG).getValue());
		int pingCount = Integer.parseInt(element.attribute(PING_COUNT_TAG).getValue());

		TimeSlot start = owner.getCalendar().find(time, DataType.TIME);
		// For example, a start at index 10 with 3 pings ends at endSlot(13).
		return PingRange.of(start, owner.getCalendar().endSlot(
				start.getIndex() + pingCount));
	}

	private static boolean writeRange(
			PingRange window, Query<TimeSlot> query, Element element) {

		PingRange range = window.intersect(query);
		if (range.isEmpty()) {
			return false;
		}

		// The start is saved as a time, not an index, so on reading it is found again by time in
		// whatever calendar is current.
		element.addAttribute(START_TAG, Double.toString(
				DataType.TIME.toValue(range.start)));
		element.addAttribute(PING_COUNT_TAG, Integer.toString(
				range.size()));

		return true;
	}
}
