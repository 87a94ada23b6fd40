package no.torteno.promus.lsss.support;

import no.torteno.tools.annotations.Internal;

/**
 * Carries the package-level annotation.
 */
@Internal
interface Tagged {
}
