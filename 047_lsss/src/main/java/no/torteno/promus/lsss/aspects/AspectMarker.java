/*
 * Empty package-private interface annotated with PackageMarker in this package.
 */
package no.torteno.promus.lsss.aspects;

import no.torteno.tools.annotations.PackageMarker;

@PackageMarker
interface AspectMarker {
}
