package no.torteno.promus.lsss.browser;

import no.torteno.tools.annotations.Internal;

/**
 * Internal interface.
 */
@Internal
interface Viewable {}
