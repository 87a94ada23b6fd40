package no.torteno.tools.compiler;

import no.torteno.tools.annotations.Internal;

/** Marker interface. */
@Internal
interface CompilerMarker {
    
}
