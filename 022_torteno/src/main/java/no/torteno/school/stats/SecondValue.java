/*
 * Per-ping source named Value. Each call to getAspect or getResult creates a new
 * SecondValueBuilder, which serves as both the column item and the result.
 */
package no.torteno.school.stats;

import no.torteno.aspect.AspectResult;
import no.torteno.aspect.ColumnItem;
import no.torteno.aspect.PerPingSource;
import no.torteno.tools.param.ParameterName;

public final class SecondValue extends PerPingSource {

    public SecondValue() {
        super(new ParameterName("Value"));
    }

    public SecondValueBuilder createBuilder() {
        return new SecondValueBuilder(this);
    }

    @Override
    public ColumnItem getAspect() {
        return createBuilder();
    }

    @Override
    public AspectResult getResult() {
        return createBuilder();
    }

}
