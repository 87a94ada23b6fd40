/*
 * Fragment-level spec labelled "Time"; both factory overrides go through createCalc, so each call
 * builds a new TimeSeriesCalc for the date and time of one ping.
 */
package no.torteno.school.analysis.calc.time;

import no.torteno.school.analysis.calc.Calc;
import no.torteno.school.analysis.calc.FragmentCalc;
import no.torteno.school.analysis.calc.FragmentCalcSpec;
import no.torteno.tools.text.Label;

public class TimeDef extends FragmentCalcSpec {

    public TimeDef() {
        super(new Label("Time"));
    }

    public TimeSeriesCalc createCalc() {
        return new TimeSeriesCalc(this);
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
