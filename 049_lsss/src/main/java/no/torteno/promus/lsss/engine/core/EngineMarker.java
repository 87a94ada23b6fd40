package no.torteno.promus.lsss.engine.core;

import no.torteno.tools.annotations.Internal;

/**
 * Internal interface for this package.
 */
@Internal
interface EngineMarker {
}
