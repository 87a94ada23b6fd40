package no.torteno.promus.lsss.school;

import no.torteno.korona.data.ping.PingIndex;

/**
 * Seed position for growing: the center sample, the channel, the sample index and the fan.
 */
public record PingLocation(PingIndex center, int channel, int sampleIndex, int fan) {}
