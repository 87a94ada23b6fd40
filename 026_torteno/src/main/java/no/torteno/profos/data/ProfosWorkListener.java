package no.torteno.profos.data;

import no.torteno.tools.annotations.Keep;

@Keep
interface ProfosWorkListener {
}
