/*
 * Passes every ping as a whole, and accepts a cell when its value at the given beam and index lies
 * inside the threshold interval.
 */
package no.torteno.school.detection;

import no.torteno.profos.model.DataEntry;
import no.torteno.sonar.data.ping.PingData;
import no.torteno.tools.interval.Interval;

public final class ThresholdTest implements SchoolFilter {

    private final Interval threshold;

    public ThresholdTest(Interval threshold) {
        this.threshold = threshold;
    }

    @Override
    public boolean accepts(DataEntry key) {
        return true;
    }

    @Override
    public boolean accepts(PingData values, int beam, int pyloIndex) {
        final float value = values.getData().getValues().get(beam, pyloIndex);
        return threshold.contains(value);
    }

}
