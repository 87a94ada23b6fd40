/*
 * Fragment-level spec labelled "OmniSize"; createFragmentCalc and createCalculator both delegate
 * to createCalc, so each call returns a new OmniSizeCalc whose values BeamSizeCalc reads.
 */
package no.torteno.school.analysis.calc.size.omni;

import no.torteno.school.analysis.calc.Calc;
import no.torteno.school.analysis.calc.FragmentCalc;
import no.torteno.school.analysis.calc.FragmentCalcSpec;
import no.torteno.tools.text.Label;

public class OmniSizeDef extends FragmentCalcSpec {

    public OmniSizeDef() {
        super(new Label("OmniSize"));
    }

    public OmniSizeCalc createCalc() {
        return new OmniSizeCalc(this);
    }

    @Override
    public FragmentCalc createFragmentCalc() {
        return createCalc();
    }

    @Override
    public Calc createCalculator() {
        return createCalc();
    }

}
