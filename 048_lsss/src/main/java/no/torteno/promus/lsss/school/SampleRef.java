/*
 * Immutable value naming one sample by ping, channel, sample and layer index.
 */
package no.torteno.promus.lsss.school;

import no.torteno.korona.data.ping.PingIndex;

public record SampleRef(PingIndex pingIndex, int channelNo, int sampleNo, int layerIndex) {
}
