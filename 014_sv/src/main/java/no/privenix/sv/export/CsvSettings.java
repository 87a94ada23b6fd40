/*
 * Parameters for the detection CSV export. Four flags, all on by default, choose the Sv, length,
 * height and area columns, and one decimal place count is shared by every value column.
 * createWriter returns a CsvWriter built from these settings; the data context is not passed on.
 */
package no.privenix.sv.export;

import no.torteno.korona.data.source.DataContext;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.SeparatorParameter;
import no.torteno.tools.param.Unit;
import no.torteno.tools.param.Validators;
import no.privenix.app.export.csv.ExportSettings;
import no.privenix.app.export.csv.ExportWriter;

public class CsvSettings extends ExportSettings {
    public final SeparatorParameter sections = SeparatorParameter.line();

    public final BooleanParameter svOption = new BooleanParameter(new ParameterName("Sv"), true, "");
    public final BooleanParameter lengthOption = new BooleanParameter(new ParameterName("Length"), true, "");
    public final BooleanParameter heightOption = new BooleanParameter(new ParameterName("Height"), true, "");
    public final BooleanParameter areaOption = new BooleanParameter(new ParameterName("Area"), true, "");

    public final SeparatorParameter decimalSection = SeparatorParameter.line();
    /**
     * Applies to all four value columns and must be at least 0.
     */
    public final IntParameter decimalPlaces = new IntParameter(new ParameterName("DecimalPlaces", "Decimal places"), 0, Unit.COUNT, "", Validators.atLeast(0));

    @Override
    public ExportWriter createWriter(DataContext context) {
        return new CsvWriter(this);
    }
}
