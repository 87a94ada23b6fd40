/*
 * Per-ping source named VerticalSize. getAspect and getResult each return a fresh
 * VerticalSizeParamBuilder, so one builder type serves as both the column item and the result.
 */
package no.torteno.school.dimensions;

import no.torteno.aspect.AspectResult;
import no.torteno.aspect.ColumnItem;
import no.torteno.aspect.PerPingSource;
import no.torteno.tools.param.ParameterName;

public final class VerticalSizeParam extends PerPingSource {

    public VerticalSizeParam() {
        super(new ParameterName("VerticalSize"));
    }

    public VerticalSizeParamBuilder createBuilder() {
        return new VerticalSizeParamBuilder(this);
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
