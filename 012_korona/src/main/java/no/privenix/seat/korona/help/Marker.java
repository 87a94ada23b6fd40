/*
 * Empty package-private marker interface that only carries the package annotation.
 */
package no.privenix.seat.korona.help;

import no.torteno.tools.annotations.PackageAnnotation;

@PackageAnnotation
interface Marker {
}
