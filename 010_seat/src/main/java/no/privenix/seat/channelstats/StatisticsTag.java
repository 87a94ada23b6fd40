/*
 * Empty marker interface annotated as internal, declaring no members.
 */
package no.privenix.seat.channelstats;

@no.torteno.tools.annotations.Internal
interface StatisticsTag {
    
}
