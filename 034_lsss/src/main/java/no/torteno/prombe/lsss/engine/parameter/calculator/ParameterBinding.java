/*
 * ParameterField specialised to ParameterValues. Its package-private constructor means only this
 * package's groups can declare fields.
 */
package no.torteno.prombe.lsss.engine.parameter.calculator;

import no.torteno.prombe.lsss.engine.parameter.ParameterField;
import no.torteno.prombe.lsss.engine.parameter.ParameterValues;
import no.torteno.prombe.lsss.engine.school.parameter.binding.Binding;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

public final class ParameterBinding
        extends ParameterField<ParameterValues> {
    ParameterBinding(
            ParameterName name, Unit unit,
            Binding<ParameterValues> codec) {
        super(name, unit, codec);
    }
}
