/*
 * Creates area all-pings aspects under the label Area; getAspect and getResult both delegate to
 * newAspect, so every call returns a new instance bound to this source.
 */
package no.torteno.aspect.area;

import no.torteno.aspect.AllPingsAspect;
import no.torteno.aspect.AllPingsSource;
import no.torteno.aspect.AspectResult;
import no.torteno.tools.param.ParameterName;

/** A source of {@link AreaAllPingsAspect}. */
public final class AreaAllPingsSource extends AllPingsSource {
    public AreaAllPingsSource() {
        super(new ParameterName("Area"));
    }

    public AreaAllPingsAspect newAspect() {
        return new AreaAllPingsAspect(this);
    }

    @Override
    public AllPingsAspect getAspect() {
        return newAspect();
    }

    @Override
    public AspectResult getResult() {
        return newAspect();
    }
}
