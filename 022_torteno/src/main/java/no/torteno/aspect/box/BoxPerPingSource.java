/*
 * Per-ping source named Box with the description Bounding box; newAspect, getAspect and getResult
 * each build a new BoxPerPingAspect tied to this source's label.
 */
package no.torteno.aspect.box;

import no.torteno.aspect.AspectResult;
import no.torteno.aspect.ColumnItem;
import no.torteno.aspect.PerPingSource;
import no.torteno.tools.param.ParameterName;

public final class BoxPerPingSource extends PerPingSource {
    public BoxPerPingSource() {
        super(new ParameterName("Box", "Bounding box"));
    }

    public BoxPerPingAspect newAspect() {
        return new BoxPerPingAspect(this);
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
