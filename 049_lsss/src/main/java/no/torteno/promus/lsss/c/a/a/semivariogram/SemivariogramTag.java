/*
 * Empty package-level marker interface carrying the Internal annotation.
 */
package no.torteno.promus.lsss.c.a.a.semivariogram;

import no.torteno.tools.annotations.Internal;

@Internal
interface SemivariogramTag {
}
