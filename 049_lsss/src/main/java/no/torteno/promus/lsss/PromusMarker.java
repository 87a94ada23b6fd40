package no.torteno.promus.lsss;

import no.torteno.tools.annotations.Internal;

/**
 * An empty type. Only its Internal annotation carries meaning.
 */
@Internal
interface PromusMarker {

}
