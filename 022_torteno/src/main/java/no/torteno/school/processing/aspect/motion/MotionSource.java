/*
 * All-pings source named "Motion". getAspect and getResult each call createItem, so every request
 * gets a new MotionItem bound to this source.
 */
package no.torteno.school.processing.aspect.motion;

import no.torteno.aspect.AllPingsAspect;
import no.torteno.aspect.AllPingsSource;
import no.torteno.aspect.AspectResult;
import no.torteno.tools.param.ParameterName;

public final class MotionSource extends AllPingsSource {

    public MotionSource() {
        super(new ParameterName("Motion"));
    }

    public MotionItem createItem() {
        return new MotionItem(this);
    }

    @Override
    public AllPingsAspect getAspect() {
        return createItem();
    }

    @Override
    public AspectResult getResult() {
        return createItem();
    }

}
