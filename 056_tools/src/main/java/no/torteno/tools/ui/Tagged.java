/*
 * Declares an empty package-private interface, marked internal, with no methods.
 */
package no.torteno.tools.ui;

import no.torteno.tools.annotations.Internal;

@Internal
interface Tagged {
}
