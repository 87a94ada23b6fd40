/*
 * Empty package-private interface, marked with the Internal annotation.
 */
package no.torteno.profos.data;

import no.torteno.tools.annotations.Internal;

@Internal
interface ProfosWorkListener {
}
