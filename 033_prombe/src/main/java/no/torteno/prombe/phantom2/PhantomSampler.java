/*
 * Contract for building one phantom channel from a ping's sector channels; samplePhantom may
 * return null, and getOffset reports the sampler's translation offset.
 */
package no.torteno.prombe.phantom2;

import org.jetbrains.annotations.Nullable;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.prombe.beams.SectorGrid;

interface PhantomSampler {

    @Nullable
    ChannelData samplePhantom(Ping orig, SectorGrid beamData);

    float getOffset();
}
