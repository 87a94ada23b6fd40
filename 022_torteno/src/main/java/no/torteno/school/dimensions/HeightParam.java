package no.torteno.school.dimensions;

import no.torteno.korona.util.table.ValueColumn;
import no.torteno.tools.param.Label;

/**
 * Table column for height in metres, shown with two decimals.
 */
class HeightParam extends ValueColumn {

    private static final Label name = new Label("Height");

    HeightParam() {
        super(name, "m", "%.2f");
    }

    public int getPixelSize() {
        return 8;
    }

}
