/*
 * All-pings source named "Pings". getAspect and getResult both delegate to createItem, so each
 * call produces a separate PingsItem linked to this source.
 */
package no.torteno.school.processing.aspect.pings;

import no.torteno.aspect.AllPingsAspect;
import no.torteno.aspect.AllPingsSource;
import no.torteno.aspect.AspectResult;
import no.torteno.tools.param.ParameterName;

public final class PingsSource extends AllPingsSource {

    public PingsSource() {
        super(new ParameterName("Pings"));
    }

    public PingsItem createItem() {
        return new PingsItem(this);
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
