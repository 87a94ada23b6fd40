// Stand-in for the processing engine's item a selection rule is tried on: a ping and the frequency of its data.
package no.torteno.korona.data.util.selection;

import no.torteno.korona.data.model.survey.header.Frequency;
import no.torteno.korona.data.ping.PingIndex;

public record SelectionItem(PingIndex ping, Frequency frequency) {
}
