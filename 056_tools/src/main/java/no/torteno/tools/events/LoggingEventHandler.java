/*
 * Writes each event to the shared log at info level as one line of key=value pairs.
 */
package no.torteno.tools.events;

import com.google.common.base.Joiner;

import java.util.Map;

import no.torteno.tools.error.ErrorLogs;

public class LoggingEventHandler implements EventHandler {

	@Override
	public void handle(Map<String, Object> event) {
		// For example, a map {a=1, b=2} becomes "a=1, b=2" in the map's iteration order. No
		// substitute is set for null keys or values.
		String text = Joiner.on(", ").withKeyValueSeparator("=").join(event);
		ErrorLogs.Log.info("AppEvent: " + text);
	}
}
