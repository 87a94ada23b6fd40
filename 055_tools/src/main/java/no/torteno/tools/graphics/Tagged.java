package no.torteno.tools.graphics;

import no.torteno.tools.annotations.Internal;

@Internal
interface Tagged {

}
