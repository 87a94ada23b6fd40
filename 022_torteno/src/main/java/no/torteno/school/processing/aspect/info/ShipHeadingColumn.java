package no.torteno.school.processing.aspect.info;

import no.torteno.korona.util.table.DecimalColumn;
import no.torteno.tools.param.ParameterName;

class ShipHeadingColumn extends DecimalColumn {

    ShipHeadingColumn(
        ShipInfoItem i, ParameterName name, String unit, String format
    ) {
        super(name, unit, format);
    }

    /**
     * Fixed name, independent of the ParameterName passed to the constructor.
     */
    public String getName() {
        return "Ship.heading";
    }

}
