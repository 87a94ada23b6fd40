/*
 * Empty package-private marker interface that only carries the package annotation.
 */
package no.privenix.seat.korona.computation.profile;

import no.torteno.tools.annotations.PackageAnnotation;

@PackageAnnotation
interface Tagged {
}
