package no.torteno.tools.graphics;

import no.torteno.tools.annotation.Tag;

@Tag
interface Tagged {

}
