/*
 * Gathers float samples under a fixed offset and reports their mean or a percentile. The
 * percentile step copies the samples into a double array for Apache Commons Math's Percentile,
 * which expects p in (0, 100].
 */
package no.privenix.seat.korona.computation;

import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.math.n;
import no.torteno.tools.u;

import org.apache.commons.math3.stat.descriptive.rank.Percentile;

class SampleSet {
    private final List<Float> values = new ArrayList<>();
    private final float offset;

    SampleSet(float offset) {
        this.offset = offset;
    }

    float getOffset() {return offset; }

    private void addValue(float value) {
        values.add(value);
    }

    float getMean() {
        return n.a(u.b(values));
    }

    float getPercentile(double p) {
        double[] xAll = u.c(values);
        return (float) (new Percentile(p)).evaluate(xAll);
    }
}
