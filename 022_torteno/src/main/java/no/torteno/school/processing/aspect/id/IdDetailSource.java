/*
 * Per-ping source named "Id", the same name IdSource uses for its all-pings item. getAspect and
 * getResult each return a new IdDetail made by createDetail, so callers never share an instance.
 */
package no.torteno.school.processing.aspect.id;

import no.torteno.aspect.AspectResult;
import no.torteno.aspect.ColumnItem;
import no.torteno.aspect.PerPingSource;
import no.torteno.tools.param.ParameterName;

public final class IdDetailSource extends PerPingSource {

    public IdDetailSource() {
        super(new ParameterName("Id"));
    }

    public IdDetail createDetail() {
        return new IdDetail(this);
    }

    @Override
    public ColumnItem getAspect() {
        return createDetail();
    }

    @Override
    public AspectResult getResult() {
        return createDetail();
    }

}
