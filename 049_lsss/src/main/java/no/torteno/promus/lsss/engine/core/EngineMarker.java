package no.torteno.promus.lsss.engine.core;

import no.torteno.tools.annotation.Marker;

/**
 * Marker interface for this package.
 */
@Marker
interface EngineMarker {
}
