/*
 * All-pings source named "OmniSize", paired by name with OmniSizeDetailSource. getAspect and
 * getResult both go through createItem, so each call builds a fresh OmniSizeItem.
 */
package no.torteno.school.processing.aspect.size.omni;

import no.torteno.aspect.AllPingsAspect;
import no.torteno.aspect.AllPingsSource;
import no.torteno.aspect.AspectResult;
import no.torteno.tools.param.ParameterName;

public final class SizeSource extends AllPingsSource {

    public SizeSource() {
        super(new ParameterName("OmniSize"));
    }

    public OmniSizeItem createItem() {
        return new OmniSizeItem(this);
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
