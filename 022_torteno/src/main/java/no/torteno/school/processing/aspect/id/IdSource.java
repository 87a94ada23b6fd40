/*
 * All-pings source named "Id", which shares its name with the per-ping IdDetailSource. getAspect
 * and getResult both delegate to createRecord, so every call yields a fresh IdItem tied to this
 * source.
 */
package no.torteno.school.processing.aspect.id;

import no.torteno.aspect.AllPingsAspect;
import no.torteno.aspect.AllPingsSource;
import no.torteno.aspect.AspectResult;
import no.torteno.tools.param.ParameterName;

public final class IdSource extends AllPingsSource {

    public IdSource() {
        super(new ParameterName("Id"));
    }

    public IdItem createRecord() {
        return new IdItem(this);
    }

    @Override
    public AllPingsAspect getAspect() {
        return createRecord();
    }

    @Override
    public AspectResult getResult() {
        return createRecord();
    }

}
