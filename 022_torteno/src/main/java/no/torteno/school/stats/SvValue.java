/*
 * All-pings source, also named Value. getAspect and getResult each return a new SvValueBuilder,
 * acting as both the all-pings aspect and the result.
 */
package no.torteno.school.stats;

import no.torteno.aspect.AllPingsAspect;
import no.torteno.aspect.AllPingsSource;
import no.torteno.aspect.AspectResult;
import no.torteno.tools.param.ParameterName;

public final class SvValue extends AllPingsSource {

    public SvValue() {
        super(new ParameterName("Value"));
    }

    public SvValueBuilder createBuilder() {
        return new SvValueBuilder(this);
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
