package no.torteno.prombe.lsss.engine.school.parameter.depth;

import no.torteno.prombe.lsss.engine.parameter.ParameterField;
import no.torteno.prombe.lsss.engine.parameter.PingValues;
import no.torteno.prombe.lsss.engine.school.parameter.binding.Binding;
import no.torteno.tools.quantity.FieldName;
import no.torteno.tools.quantity.Quantity;

/**
 * Field over PingValues. The package-private constructor limits creation to this package.
 */
public final class DepthParameter extends ParameterField<PingValues>
{
    DepthParameter(FieldName name, Quantity units, Binding<PingValues> serializer)
    {
        super(name, units, serializer);
    }
}
