/*
 * Empty package-private interface whose only content is the Indexed annotation.
 */
package no.torteno.promus.lsss;

import no.torteno.tools.annotations.Indexed;

@Indexed
interface PromusPluginMarker {
    
}
