/*
 * Empty internal marker interface that declares no members.
 */
package no.torteno.profos.gui;

import no.torteno.tools.annotations.Internal;

@Internal
interface ProfosMarker {

}
