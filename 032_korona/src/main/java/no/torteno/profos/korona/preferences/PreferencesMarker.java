package no.torteno.profos.korona.preferences;

import no.torteno.tools.annotations.Marker;

/**
 * Marker interface for this package, annotated with {@link Marker}.
 */
@Marker
interface PreferencesMarker {

}
