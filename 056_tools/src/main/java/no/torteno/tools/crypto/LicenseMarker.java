package no.torteno.tools.crypto;

import no.torteno.tools.annotations.Internal;

/**
 * A marker interface.
 */
@Internal
interface LicenseMarker {
}
