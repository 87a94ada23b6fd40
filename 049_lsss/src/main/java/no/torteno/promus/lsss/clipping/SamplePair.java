package no.torteno.promus.lsss.clipping;

import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.promus.lsss.grow.School;

/**
 * Plain pairing of a School with the ping transform of its samples; neither component is checked.
 */
public record SamplePair (
        School model,
        PingTransform samples
) {}
