package no.torteno.school.processing.aspect.info;

import no.torteno.korona.util.table.DecimalColumn;
import no.torteno.tools.text.TextKey;

class TiltColumn extends DecimalColumn {

    TiltColumn(
        ShipInfoItem i, TextKey name, String unit, String format
    ) {
        super(name, unit, format);
    }

    /**
     * Fixed name, independent of the TextKey passed to the constructor.
     */
    public String getName() {
        return "Trans.tilt";
    }

}
