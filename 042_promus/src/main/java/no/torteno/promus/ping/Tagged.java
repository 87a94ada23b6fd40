/*
 * Empty package-private marker interface annotated with Internal.
 */
package no.torteno.promus.ping;

import no.torteno.tools.annotations.Internal;

@Internal
interface Tagged {
}
