/*
 * Although labelled Center, this source produces DepthAllPingsAspect instances, the mean of
 * per-ping centre depths; getAspect and getResult both return a fresh one from newAspect on each
 * call.
 */
package no.torteno.aspect.center;

import no.torteno.aspect.AllPingsAspect;
import no.torteno.aspect.AllPingsSource;
import no.torteno.aspect.AspectResult;
import no.torteno.tools.param.ParameterName;

/** A source of {@link DepthAllPingsAspect}. */
public final class CenterAllPingsSource extends AllPingsSource {
    public CenterAllPingsSource() {
        super(new ParameterName("Center"));
    }

    public DepthAllPingsAspect newAspect() {
        return new DepthAllPingsAspect(this);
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
