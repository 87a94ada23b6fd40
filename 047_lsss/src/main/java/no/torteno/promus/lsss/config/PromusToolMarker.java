/*
 * Empty package-private interface that only carries the Indexed annotation for this package.
 */
package no.torteno.promus.lsss.config;

import no.torteno.tools.annotations.Indexed;

@Indexed
interface PromusToolMarker {
    
}
