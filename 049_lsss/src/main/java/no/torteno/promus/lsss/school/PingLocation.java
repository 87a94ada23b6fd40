package no.torteno.promus.lsss.school;

import no.torteno.korona.data.echo.EchoSample;

/**
 * Seed position for growing: the center sample, the channel, the sample index and the fan.
 */
public record PingLocation(EchoSample center, int channel, int sampleIndex, int fan) {}
