/*
 * Contract for a consumer that receives one application event, given as a map from names to
 * values.
 */
package no.torteno.tools.events;

import java.util.Map;

@FunctionalInterface
public interface EventHandler {

	void handle(Map<String, Object> event);
}
