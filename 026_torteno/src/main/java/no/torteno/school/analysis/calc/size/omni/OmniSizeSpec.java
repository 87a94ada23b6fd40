/*
 * School-level spec with the same "OmniSize" label as OmniSizeDef; its factory methods delegate to
 * createCalc and return a new BeamSizeCalc on each call.
 */
package no.torteno.school.analysis.calc.size.omni;

import no.torteno.school.analysis.calc.Calc;
import no.torteno.school.analysis.calc.SchoolCalc;
import no.torteno.school.analysis.calc.SchoolCalcSpec;
import no.torteno.tools.text.Label;

public class OmniSizeSpec extends SchoolCalcSpec {

    public OmniSizeSpec() {
        super(new Label("OmniSize"));
    }

    public BeamSizeCalc createCalc() {
        return new BeamSizeCalc(this);
    }

    @Override
    public SchoolCalc createSchoolCalc() {
        return createCalc();
    }

    @Override
    public Calc createCalculator() {
        return createCalc();
    }
}
