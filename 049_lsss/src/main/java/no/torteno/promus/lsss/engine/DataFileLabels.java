/*
 * Holds ping exclusions as two interval lists in ping-number units, where ping n is the interval
 * [n, n+1). Range-model marks from install, single-ping calls and XML loading all change these
 * lists, and each change fires one event that is also forwarded to the layer's change signal.
 * setLoading silences these events during bulk changes. Saving writes each range clipped to a
 * file's ping window as a start time plus a ping count; loading turns that time back into a ping
 * number in the current grid.
 */
package no.torteno.promus.lsss.engine;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.DataStore;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.layers.DataLayer;
import no.torteno.lsss.layers.FileSelection;
import no.torteno.tools.event.EventSource;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.range.FloatRangeList;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Keeps two sets of excluded pings: ranges marked in the host's range model or from the echogram,
 * and pings excluded one at a time, both as ping number ranges of the grid. A ping counts as
 * excluded if either set holds it.
 */
public class DataFileLabels extends DataLayer {

	private static final String RANGES_TAG = "exclusionRanges";
	private static final String PINGS_TAG = "exclusionPings";
	private static final String TIME_RANGE_TAG = "timeRange";
	private static final String START_TAG = "start";
	private static final String PING_COUNT_TAG = "numberOfPings";

	private final DataStore owner;
	private final FloatRangeList rangeSet = new FloatRangeList();
	private final FloatRangeList pingSet = new FloatRangeList();
	private final EventSource<Object> changes = new EventSource<>();
	/**
	 * True while loading; fireChanged drops events until it is set false.
	 */
	private boolean batching;

	public DataFileLabels(DataStore owner) {
		super(owner::getCurrent);
		this.owner = owner;
		// Forwarding every change to the data layer's signal means listeners on either source are
		// told.
		changes.addListener(getChangeSignal()::fire);
	}

	public void install(LsssContext session, FileSelection dataSource) {
		session.getRangeModel().getEvents().addListener(ffe -> {
			// Only mark events matter. The range is then added or removed depending on whether the
			// model still marks it.
			if (!ffe.isMark()) return;

			// Only the part inside the grid's range is stored, and a range wholly outside it is
			// ignored.
			PingRange clipped = dataSource.toPrombeRange(ffe.getRange());
			if (clipped.isEmpty()) return;

			if (session.getRangeModel().isMarked(ffe.getRange())) {
				exclude(clipped);
			} else {
				include(clipped);
			}
		});
	}

	public void clear() {
		// Both lists are emptied before the single change event, so listeners never see one list
		// cleared and the other not.
		pingSet.getRanges().clear();
		rangeSet.getRanges().clear();
		fireChanged();
	}

	private void fireChanged() {
		// While loading, no change is fired. Calling setLoading(false) fires once to catch up.
		if (batching) return;
		changes.fire();
	}

	public void setLoading(boolean batching) {
		// Nested loads are not counted: one call with false ends batching however many calls with
		// true came before.
		this.batching = batching;
		fireChanged();
	}

	public EventSource<Object> getChanged() {
		return changes;
	}

	public List<FloatInterval> getRanges() {
		return rangeSet.getRanges();
	}

	public List<FloatInterval> getPings() {
		return pingSet.getRanges();
	}

	public boolean isExcluded(long pingNumber) {
		// For example, ping 42 is tested as [42, 43) against both lists.
		FloatInterval ping = FloatInterval.of(pingNumber, pingNumber + 1);
		return pingSet.overlaps(ping) || rangeSet.overlaps(ping);
	}

	/** The excluded pings: ranges and single pings by ping number, each to after its last ping. */
	public record Exclusions(FloatRangeList ranges, FloatRangeList pings) {
		/** Whether any excluded ping lies in the interval (from its first ping up to its end, the end excluded). */
		public boolean intersects(PingRange interval) {
			FloatInterval numbers = FloatInterval.of(interval.lower.getPingNumber(), interval.upper.getPingNumber());
			return ranges.overlaps(numbers) || pings.overlaps(numbers);
		}
	}

	/** The excluded pings as the host's data layer shows them: each range from its first ping to its last. */
	@Override
	public List<PingRange> getExcludedRanges() {
		DataFileSet pings = owner.getCurrent();
		List<PingRange> excluded = new ArrayList<>();
		for (FloatRangeList set : List.of(rangeSet, pingSet)) {
			for (FloatInterval range : set) {
				// A range runs to after its last ping, so its last ping is hi − 1; [10, 13) gives
				// pings 10 to 12. A range with either end missing from the current data is left
				// out.
				PingIndex first = pings.getPingIndex((long) range.lo);
				PingIndex last = pings.getPingIndex((long) range.hi - 1);
				if (first != null && last != null) {
					excluded.add(PingRange.ofUnsorted(first, last));
				}
			}
		}
		return excluded;
	}

	public Exclusions getIntervals() {
		// The record holds these same list objects without copying them, so later exclusions show
		// through it.
		return new Exclusions(rangeSet, pingSet);
	}

	/** Whether the ping is excluded. */
	public boolean contains(PingIndex ping) {
		return isExcluded(ping.getPingNumber());
	}

	/** A single ping is the range from its number to the next number. */
	public void excludePingAt(long pingNumber) {
		// For example, excluding ping 7 adds [7, 8); adjoining or overlapping intervals are
		// handled by the list's addRange.
		pingSet.addRange(FloatInterval.of(pingNumber, pingNumber + 1));
		fireChanged();
	}

	public void includePingAt(long pingNumber) {
		pingSet.removeRange(FloatInterval.of(pingNumber, pingNumber + 1));
		fireChanged();
	}

	public void exclude(FloatInterval range) {
		rangeSet.addRange(range);
		fireChanged();
	}

	public void include(FloatInterval range) {
		rangeSet.removeRange(range);
		fireChanged();
	}

	/** A range of pings: from its first ping's number to after its last. */
	public void exclude(PingRange range) {
		// Upper plus one makes the last ping included: pings 10 to 12 become [10, 13).
		exclude(FloatInterval.of(range.lower.getPingNumber(), range.upper.getPingNumber() + 1));
	}

	public void include(PingRange range) {
		include(FloatInterval.of(range.lower.getPingNumber(), range.upper.getPingNumber() + 1));
	}

	public void load(Element element) {
		Element node = element.element(RANGES_TAG);
		if (node != null) {
			for (Element e : node.elements(TIME_RANGE_TAG)) {
				// Each parsed range fires its own change unless the caller has wrapped the load in
				// setLoading(true) and setLoading(false).
				exclude(parseRange(e));
			}
			// The single-ping exclusions are nested inside the ranges element
			node = node.element(PINGS_TAG);
			if (node != null) {
				for (Element e : node.elements(TIME_RANGE_TAG)) {
					// Added straight to pingSet rather than through excludePingAt, because a
					// parsed interval can span several pings.
					pingSet.addRange(parseRange(e));
					fireChanged();
				}
			}
		}
	}

	public Element toElement(DataFile dataFile) {
		// The file's span in ping numbers; only the parts of ranges inside it belong to this file.
		FloatInterval window = owner.toDataRange(dataFile);
		Element xml = DocumentHelper.createElement(RANGES_TAG);
		for (FloatInterval range : rangeSet) {
			Element element = DocumentHelper.createElement(TIME_RANGE_TAG);
			// Only the part inside the file's range is written, and ranges lying wholly outside
			// it are dropped.
			if (writeRange(window, range, element)) {
				xml.add(element);
			}
		}

		Element pings = DocumentHelper.createElement(PINGS_TAG);
		for (FloatInterval range : pingSet) {
			Element element = DocumentHelper.createElement(TIME_RANGE_TAG);
			if (writeRange(window, range, element)) {
				pings.add(element);
			}
		}
		// The pings element is always written, even when empty, inside the ranges element where
		// load looks for it.
		xml.add(pings);
		return xml;
	}

	private FloatInterval parseRange(Element element) {
		// A missing attribute or a malformed number makes this throw.
		double time = Double.parseDouble(element.attribute(START_TAG).getValue());
		int pingCount = Integer.parseInt(element.attribute(PING_COUNT_TAG).getValue());

		// For example, a start at ping 10 with 3 pings ends at 13.
		long start = owner.pingNumberAt(time);
		return FloatInterval.of(start, start + pingCount);
	}

	private boolean writeRange(FloatInterval window, FloatInterval query, Element element) {
		FloatInterval range = window.intersection(query);
		// A width of zero or less means the range misses this file's window, so no attributes are
		// written and the caller drops the element.
		if (range.width() <= 0) {
			return false;
		}

		// The start is saved as a time, not a ping number, so on reading it is found again by
		// time in whatever grid is current.
		element.addAttribute(START_TAG, Double.toString(owner.timeAt((long) range.lo)));
		// The width becomes the ping count; for example, [10, 13) is saved as the time of ping 10
		// with a count of 3.
		element.addAttribute(PING_COUNT_TAG, Integer.toString((int) range.width()));
		return true;
	}
}
