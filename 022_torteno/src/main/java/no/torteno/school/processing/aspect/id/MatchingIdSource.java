/*
 * All-pings source named "MatchingId". Its factory is named createDetail, but it returns a
 * MatchingIdItem, and getAspect and getResult each call it, so every request builds a new item
 * tied to this source.
 */
package no.torteno.school.processing.aspect.id;

import no.torteno.aspect.AllPingsAspect;
import no.torteno.aspect.AllPingsSource;
import no.torteno.aspect.AspectResult;
import no.torteno.tools.param.ParameterName;

public final class MatchingIdSource extends AllPingsSource {

    public MatchingIdSource() {
        super(new ParameterName("MatchingId"));
    }

    public MatchingIdItem createDetail() {
        return new MatchingIdItem(this);
    }

    @Override
    public AllPingsAspect getAspect() {
        return createDetail();
    }

    @Override
    public AspectResult getResult() {
        return createDetail();
    }

}
