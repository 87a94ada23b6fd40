/*
 * Wraps the time-ordered map of ping values that the snapshot loader builds for one series, and
 * returns that same map as given.
 */
package no.torteno.promus.lsss.session;

import java.util.NavigableMap;

import no.torteno.korona.data.model.TimeSlot;
import no.torteno.promus.data.frame.PingValue;

public class PingSnapshot {

	private final NavigableMap<TimeSlot, PingValue> pings;

	public PingSnapshot(NavigableMap<TimeSlot, PingValue> pings) {
		this.pings = pings;
	}

	public NavigableMap<TimeSlot, PingValue> getPings() {
		return pings;
	}
}
