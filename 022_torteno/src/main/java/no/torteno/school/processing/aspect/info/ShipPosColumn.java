package no.torteno.school.processing.aspect.info;

import no.torteno.korona.util.table.PositionColumn;
import no.torteno.tools.param.ParameterName;

class ShipPosColumn extends PositionColumn {

    ShipPosColumn(ShipInfoItem i, ParameterName name) {
        super(name);
    }

    /**
     * Returns the label "Ship" as the unit text for this position column.
     */
    protected String getUnit() {
        return "Ship";
    }

}
