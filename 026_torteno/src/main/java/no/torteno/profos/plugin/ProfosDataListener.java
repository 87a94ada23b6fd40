/*
 * Empty package-private interface, marked with the Internal annotation.
 */
package no.torteno.profos.plugin;

import no.torteno.tools.annotations.Internal;

@Internal
interface ProfosDataListener {
}
