package no.torteno.promus.lsss.school;

import no.torteno.korona.data.ping.PingIndex;

/**
 * Seed position for growing: the center sample, the beam's column (channel) and row (fan), and the sample index.
 */
public record PingLocation(PingIndex center, int channel, int fan, int sampleIndex) {}
