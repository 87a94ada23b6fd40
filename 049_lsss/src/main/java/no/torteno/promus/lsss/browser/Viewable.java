package no.torteno.promus.lsss.browser;

import no.torteno.tools.annotations.Tag;

/**
 * Tag interface.
 */
@Tag
interface Viewable {}
