/*
 * Per-ping counterpart labelled Area: newAspect, getAspect and getResult each return a new
 * AreaPerPingAspect, so per-ping lists never share an aspect instance.
 */
package no.torteno.aspect.area;

import no.torteno.aspect.AspectResult;
import no.torteno.aspect.ColumnItem;
import no.torteno.aspect.PerPingSource;
import no.torteno.tools.param.ParameterName;

public final class AreaPerPingSource extends PerPingSource {
    public AreaPerPingSource() {
        super(new ParameterName("Area"));
    }

    public AreaPerPingAspect newAspect() {
        return new AreaPerPingAspect(this);
    }

    @Override
    public ColumnItem getAspect() {
        return newAspect();
    }

    @Override
    public AspectResult getResult() {
        return newAspect();
    }
}
