/*
 * An empty package-private interface with only the PackageDefaults annotation.
 */
package no.torteno.prombe.lsss.dialog;

import no.torteno.tools.annotations.PackageDefaults;

@PackageDefaults
interface ContextMarker {
}
