/*
 * Builds the ordered key-value map that describes one error event. The map holds the severity and
 * message, the current time, the operating system, the Java version and the log file path of the
 * logging context.
 */
package no.torteno.tools.events;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;

import no.torteno.tools.error.Bootstrap;

/**
 * Builds the event map of a report: what happened, when, and on which system.
 */
public final class ReportBuilder {

	private ReportBuilder() {
	}

	public static Map<String, Object> build(Bootstrap context, Severity severity, String message) {
		// LinkedHashMap keeps the keys in the order they are put.
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("type", severity.name());
		map.put("message", message);
		// Instant.toString writes the time in ISO-8601 form, in UTC.
		map.put("time", Instant.now().toString());
		map.put("os", System.getProperty("os.name") + " " + System.getProperty("os.version"));
		map.put("java", System.getProperty("java.version"));
		Object logFile = context.getLogFile();
		// A missing log file is recorded as an empty string.
		map.put("logFile", logFile == null ? "" : logFile.toString());
		return map;
	}
}
