/*
 * School-level spec sharing the "Time" label with TimeDef; createSchoolCalc and createCalculator
 * both delegate to createCalc, giving a new StartStopCalc on each call.
 */
package no.torteno.school.analysis.calc.time;

import no.torteno.school.analysis.calc.Calc;
import no.torteno.school.analysis.calc.SchoolCalc;
import no.torteno.school.analysis.calc.SchoolCalcSpec;
import no.torteno.tools.text.Label;

public class TimeSpec extends SchoolCalcSpec {

    public TimeSpec() {
        super(new Label("Time"));
    }

    public StartStopCalc createCalc() {
        return new StartStopCalc(this);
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
