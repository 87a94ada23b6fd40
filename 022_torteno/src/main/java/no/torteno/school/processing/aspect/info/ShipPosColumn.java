/*
 * Point column whose getUnit always returns the text "Ship", whatever parameter name it is built
 * with.
 */
package no.torteno.school.processing.aspect.info;

import no.torteno.korona.util.value.PointValue;
import no.torteno.tools.param.ParameterName;

class ShipPosColumn extends PointValue {

    ShipPosColumn(ShipInfoItem i, ParameterName name) {
        super(name);
    }

    @Override
    public String getUnit() {
        return "Ship";
    }

}
