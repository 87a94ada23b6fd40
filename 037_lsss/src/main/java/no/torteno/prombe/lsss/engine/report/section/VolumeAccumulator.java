/*
 * Sums each ping's echo integral times its ping weight into a school volume, which finish narrows
 * to float. Example: integrals 2.0 and 4.0 with weights 0.5 and 1.0 give 1.0 + 4.0 = 5.0.
 */
package no.torteno.prombe.lsss.engine.report.section;

import no.torteno.korona.data.model.PingData;
import no.torteno.prombe.lsss.engine.schools.PingBeams;
import no.torteno.prombe.lsss.engine.schools.SchoolTooltips;
import no.torteno.prombe.lsss.engine.report.model.ParameterMap;
import no.torteno.prombe.sonar.model.SonarInfo;

class VolumeAccumulator
implements Accumulator {
    /**
     * Kept as a double during accumulation; it is narrowed to float only once, in finish.
     */
    private double total;

    VolumeAccumulator() {
    }

    @Override
    public void accumulate(SonarInfo ping, PingData header, PingBeams mask, double weight) {
        double value = SchoolTooltips.computeIntegral(ping, header, mask);
        this.total += value * weight;
    }

    @Override
    public void finish(ParameterMap values) {
        values.boxValues.volume = (float)this.total;
    }
}
