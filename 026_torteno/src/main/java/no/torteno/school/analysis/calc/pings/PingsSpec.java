/*
 * Spec labelled "Pings" for the school-level ping counter; both factory overrides delegate to
 * createCalc, so each call builds a new PingsCalc tied to this spec.
 */
package no.torteno.school.analysis.calc.pings;

import no.torteno.school.analysis.calc.Calc;
import no.torteno.school.analysis.calc.SchoolCalc;
import no.torteno.school.analysis.calc.SchoolCalcSpec;
import no.torteno.tools.text.Label;

public class PingsSpec extends SchoolCalcSpec {

    public PingsSpec() {
        super(new Label("Pings"));
    }

    public PingsCalc createCalc() {
        return new PingsCalc(this);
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
