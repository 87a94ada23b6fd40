package no.torteno.promus.lsss.engine;

import no.torteno.tools.annotations.Internal;

/**
 * Carries the package-level annotation.
 */
@Internal
interface EngineTagged {
}
