/*
 * Spec for the school-level calc labelled "Motion"; createSchoolCalc and createCalculator both
 * delegate to createCalc, so each call returns a new MotionCalc bound to this spec.
 */
package no.torteno.motion;

import no.torteno.school.analysis.calc.Calc;
import no.torteno.school.analysis.calc.SchoolCalc;
import no.torteno.school.analysis.calc.SchoolCalcSpec;
import no.torteno.tools.text.Label;

public class MotionSpec extends SchoolCalcSpec {

    public MotionSpec() {
        super(new Label("Motion"));
    }

    public MotionCalc createCalc() {
        return new MotionCalc(this);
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
