package no.torteno.school.dimensions;

import no.torteno.korona.util.table.ValueColumn;
import no.torteno.tools.param.Label;

/**
 * Table column for width in metres, shown with two decimals.
 */
class WidthParam extends ValueColumn {

    private static final Label name = new Label("Width");

    WidthParam() {
        super(name, "m", "%.2f");
    }

    public int getPixelSize() {
        return 8;
    }

}
