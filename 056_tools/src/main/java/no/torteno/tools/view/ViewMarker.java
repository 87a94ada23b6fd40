/*
 * Empty package-private interface with the Internal annotation and no members.
 */
package no.torteno.tools.view;

import no.torteno.tools.annotations.Internal;

@Internal
interface ViewMarker {
    
}
