/*
 * An empty package-private interface with only the PackageDefaults annotation.
 */
package no.torteno.prombe.lsss.view;

import no.torteno.tools.annotations.PackageDefaults;

@PackageDefaults
interface SchoolMarker {
}
