package no.privenix.web.files;

import no.torteno.tools.annotations.Internal;

/**
 * Empty type that only carries the annotation.
 */
@Internal
interface Marker {}
