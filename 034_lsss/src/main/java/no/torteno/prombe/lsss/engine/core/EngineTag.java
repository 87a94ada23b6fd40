package no.torteno.prombe.lsss.engine.core;

import no.torteno.tools.annotations.Marker;

/**
 * Package-private interface with no members, carrying only the marker annotation.
 */
@Marker
interface EngineTag {
}
