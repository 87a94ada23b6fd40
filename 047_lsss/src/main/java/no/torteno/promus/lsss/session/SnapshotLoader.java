/*
 * Turns each loaded sample into ping snapshots, one for each ping series component that has
 * values.
 */
package no.torteno.promus.lsss.session;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.stream.Stream;

import no.torteno.korona.data.calendar.DataCalendar;
import no.torteno.korona.data.model.DataType;
import no.torteno.korona.data.model.Sample;
import no.torteno.korona.data.model.TimeSlot;
import no.torteno.lsss.core.loader.AbstractLoader;
import no.torteno.lsss.core.loader.LoaderGroup;
import no.torteno.promus.data.frame.PingValue;
import no.torteno.promus.data.frame.ProfileData;
import no.torteno.promus.series.PingSeries;
import no.torteno.tools.concurrent.TaskRunner;
import no.torteno.tools.event.Listener;

class SnapshotLoader
		extends AbstractLoader<PingSnapshot> {

	SnapshotLoader(
			TaskRunner executor, DataCalendar calendar,
			LoaderGroup<PingSnapshot> loaderSubject, Listener<? super PingSnapshot> listener) {
		super(executor, calendar, loaderSubject, listener, ProfileData.class);
	}

	/**
	 * Empty series are filtered out. The long keys of each remaining series are resolved to time
	 * slots of the loader's calendar, and the values go into a TreeMap, so each snapshot is
	 * ordered by slot. If two keys resolve to the same slot, the entry that comes later in the
	 * series' iteration order replaces the earlier one.
	 */
	protected Stream<PingSnapshot> load(Sample data) {
		return data.components(PingSeries.class)
				.filter(s -> !s.getValues().isEmpty())
				.map(s -> {
					NavigableMap<TimeSlot, PingValue> map = new TreeMap<>();
					for(Map.Entry<Long, PingValue> e : s.getValues().entrySet()) {
						long key = e.getKey();
						map.put(getCalendar().resolve(
								DataType.fromLong(key), DataType.TIME), e.getValue());
					}
					return new PingSnapshot(map);
				});
	}
}
