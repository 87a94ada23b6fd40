/*
 * Holds three values set once in the constructor. Beam k of the section goes to output channel
 * firstChannel + k.
 */
package no.torteno.profos.beam;

/**
 * The output channels of one section of a converted channel: its first output channel (one
 * channel per beam of the section, numbered on from it), the channel id and the section name.
 */
class BeamMapping {
    final int firstChannel;
    final String channelId;
    final String sectionName;

    BeamMapping(final int firstChannel, final String channelId, final String sectionName) {
        this.firstChannel = firstChannel;
        this.channelId = channelId;
        this.sectionName = sectionName;
    }
}
