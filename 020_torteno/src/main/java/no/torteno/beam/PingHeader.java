package no.torteno.beam;

import no.torteno.profos.model.AngleRange;
import no.torteno.profos.model.SampleData;

/**
 * Common base of the two ping header versions.
 *
 */
abstract class PingHeader implements SampleData {


    abstract float getPulseLength();

    /**
     * The frequency correction in dB that the TvgCorrection conversions subtract.
     */
    abstract double getFrequency();

    /**
     * Returns angle reference ranges.
     */
    abstract AngleRange getReference();

}
