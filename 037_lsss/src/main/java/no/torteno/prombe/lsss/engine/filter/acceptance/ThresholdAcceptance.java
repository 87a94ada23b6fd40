/*
 * Accepts a ping mask once its weighted echo integral reaches a threshold, using the sonar
 * metadata stored on the data section. Each masked ping adds its integral times its ping weight to
 * a running sum, walking the mask's pings in map order.
 */
package no.torteno.prombe.lsss.engine.filter.acceptance;

import java.util.Map;

import no.torteno.korona.data.model.PingData;
import no.torteno.korona.data.model.PingKey;
import no.torteno.korona.data.section.DataSection;
import no.torteno.korona.data.util.PingWeights;
import no.torteno.prombe.lsss.engine.schools.PingBeams;
import no.torteno.prombe.lsss.engine.schools.PingMask;
import no.torteno.prombe.lsss.engine.schools.SchoolTooltips;
import no.torteno.prombe.sonar.model.SonarInfo;

public class ThresholdAcceptance implements Acceptance {
    /**
     * Running sum value at or above which the mask is accepted.
     */
    private final double threshold;

    public ThresholdAcceptance(double threshold) {
        this.threshold = threshold;
    }

    @Override
    public boolean isAcceptable(PingMask mask, DataSection dataSection) {
        SonarInfo meta = (SonarInfo) dataSection.getAttributes().get(SonarInfo.class);
        // Without SonarInfo on the section no integral can be computed, so the mask is rejected.
        if (meta == null) {
            return false;
        }

        double acc = 0.0;
        // An empty mask never enters the loop and is rejected even when threshold is zero or
        // negative.
        for (Map.Entry<PingKey, PingBeams> entry : mask.getMasks().entrySet()) {
            PingKey date = entry.getKey();
            PingBeams pingBeams = entry.getValue();
            PingData ping = dataSection.getPingData(date);
            double integral = SchoolTooltips.computeIntegral(meta, ping, pingBeams);
            acc += PingWeights.compute(dataSection, date) * integral;
            // Returns as soon as the sum reaches the threshold, so later pings are not read; with
            // per-ping weighted integrals 3.0 and 2.5 and threshold 5.0, acceptance comes at the
            // second ping.
            if (acc >= this.threshold) {
                return true;
            }
        }
        return false;
    }
}
