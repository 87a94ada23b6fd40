/*
 * All-pings source, also named VerticalSize. getAspect and getResult each build a new
 * VerticalSizeValueBuilder, so that builder acts as both the all-pings aspect and the result.
 */
package no.torteno.school.dimensions;

import no.torteno.aspect.AllPingsAspect;
import no.torteno.aspect.AllPingsSource;
import no.torteno.aspect.AspectResult;
import no.torteno.tools.param.ParameterName;

public final class VerticalSizeValue extends AllPingsSource {

    public VerticalSizeValue() {
        super(new ParameterName("VerticalSize"));
    }

    public VerticalSizeValueBuilder createBuilder() {
        return new VerticalSizeValueBuilder(this);
    }

    @Override
    public AllPingsAspect getAspect() {
        return createBuilder();
    }

    @Override
    public AspectResult getResult() {
        return createBuilder();
    }

}
