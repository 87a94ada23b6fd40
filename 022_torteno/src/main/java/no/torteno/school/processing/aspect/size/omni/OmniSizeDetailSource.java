/*
 * Per-ping source named "OmniSize", a name it shares with the all-pings SizeSource. getAspect and
 * getResult each call createDetail, so every call returns a new OmniSizeDetailItem tied to this
 * source.
 */
package no.torteno.school.processing.aspect.size.omni;

import no.torteno.aspect.AspectResult;
import no.torteno.aspect.ColumnItem;
import no.torteno.aspect.PerPingSource;
import no.torteno.tools.param.ParameterName;

public final class OmniSizeDetailSource extends PerPingSource {

    public OmniSizeDetailSource() {
        super(new ParameterName("OmniSize"));
    }

    public OmniSizeDetailItem createDetail() {
        return new OmniSizeDetailItem(this);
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
