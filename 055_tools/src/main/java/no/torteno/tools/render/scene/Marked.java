package no.torteno.tools.render.scene;

import no.torteno.tools.annotation.Tag;

@Tag
interface Marked {

}
