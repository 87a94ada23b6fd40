/*
 * Float value named Mean, with no unit and two decimals, published under the fixed key Sv.mean.
 */
package no.torteno.school.stats;

import no.torteno.korona.util.value.FloatValue;
import no.torteno.tools.param.ParameterName;

final class MeanSv extends FloatValue {

    private static final ParameterName name = new ParameterName("Mean");

    MeanSv() {
        super(name, "", "%.2f");
    }

    public String getKey() {
        return "Sv.mean";
    }
}
