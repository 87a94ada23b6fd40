package no.torteno.promus.lsss.clipping;

import no.torteno.promus.core.data.SampleData;
import no.torteno.promus.lsss.grow.School;

/**
 * Plain pairing of a School with SampleData; neither component is checked.
 */
public record SamplePair (
        School model,
        SampleData samples
) {}
