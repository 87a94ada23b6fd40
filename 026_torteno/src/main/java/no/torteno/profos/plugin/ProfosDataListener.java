package no.torteno.profos.plugin;

import no.torteno.tools.annotations.Keep;

@Keep
interface ProfosDataListener {
}
