/*
 * A parameter field over PingValues. Its package-private constructor lets only this package create
 * instances, each with a name, a unit and the binding that serializes its value.
 */
package no.torteno.prombe.lsss.engine.school.parameter.depth;

import no.torteno.prombe.lsss.engine.parameter.ParameterField;
import no.torteno.prombe.lsss.engine.parameter.PingValues;
import no.torteno.prombe.lsss.engine.school.parameter.binding.Binding;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

public final class DepthParameter extends ParameterField<PingValues>
{
    DepthParameter(ParameterName name, Unit units, Binding<PingValues> serializer)
    {
        super(name, units, serializer);
    }
}
