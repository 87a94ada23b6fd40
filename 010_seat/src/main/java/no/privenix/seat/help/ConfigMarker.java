/*
 * Empty marker interface annotated as exported, declaring no members.
 */
package no.privenix.seat.help;

@no.torteno.tools.annotations.Exported
interface ConfigMarker {
   
}
