package no.torteno.tools.files;

import no.torteno.tools.annotations.Internal;

/**
 * An empty marker interface.
 */
@Internal
interface MarkedType {
}
