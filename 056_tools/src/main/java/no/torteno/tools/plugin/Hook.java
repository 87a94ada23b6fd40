package no.torteno.tools.plugin;

import no.torteno.tools.annotations.Internal;

/**
 * Internal marker interface.
 */
@Internal
interface Hook {}
