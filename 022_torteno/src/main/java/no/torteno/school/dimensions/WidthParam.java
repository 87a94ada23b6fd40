/*
 * Float value named Width, in metres with two decimals, reporting a fixed pixel size of 8.
 */
package no.torteno.school.dimensions;

import no.torteno.korona.util.value.FloatValue;
import no.torteno.tools.param.ParameterName;

class WidthParam extends FloatValue {

    private static final ParameterName name = new ParameterName("Width");

    WidthParam() {
        super(name, "m", "%.2f");
    }

    public int getPixelSize() {
        return 8;
    }

}
