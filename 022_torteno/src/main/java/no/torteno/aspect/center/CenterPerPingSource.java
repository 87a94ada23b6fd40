/*
 * Per-ping source labelled Center; newAspect, getAspect and getResult each return a new
 * CenterPerPingAspect, whose depth the all-pings depth mean later reads.
 */
package no.torteno.aspect.center;

import no.torteno.aspect.AspectResult;
import no.torteno.aspect.ColumnItem;
import no.torteno.aspect.PerPingSource;
import no.torteno.tools.param.ParameterName;

public final class CenterPerPingSource extends PerPingSource {
    public CenterPerPingSource() {
        super(new ParameterName("Center"));
    }

    public CenterPerPingAspect newAspect() {
        return new CenterPerPingAspect(this);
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
