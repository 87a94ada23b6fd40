/*
 * Creates bounding-box all-pings aspects under the name Box with the description Bounding box;
 * getAspect and getResult both return a fresh BoxAllPingsAspect from newAspect on each call.
 */
package no.torteno.aspect.box;

import no.torteno.aspect.AllPingsAspect;
import no.torteno.aspect.AllPingsSource;
import no.torteno.aspect.AspectResult;
import no.torteno.tools.param.ParameterName;

/** A source of {@link BoxAllPingsAspect}. */
public final class BoxAllPingsSource extends AllPingsSource {
    public BoxAllPingsSource() {
        super(new ParameterName("Box", "Bounding box"));
    }

    public BoxAllPingsAspect newAspect() {
        return new BoxAllPingsAspect(this);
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
