/*
 * Empty marker interface, annotated with Exported, that declares no members.
 */
package no.torteno.prombe.lsss.engine.parameter;

import no.torteno.tools.annotations.Exported;

@Exported
interface Exportable {
}
