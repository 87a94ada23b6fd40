package no.torteno.promus.lsss.grow;

import no.torteno.tools.annotations.Internal;

/**
 * Has no members; it only carries the Internal annotation.
 */
@Internal
interface SchoolMarker {}
