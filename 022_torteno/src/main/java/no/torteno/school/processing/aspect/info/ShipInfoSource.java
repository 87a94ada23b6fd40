/*
 * Per-ping source named "Info" that supplies ShipInfoItem columns. getAspect and getResult both go
 * through createItem, so each call builds a separate ShipInfoItem linked back to this source.
 */
package no.torteno.school.processing.aspect.info;

import no.torteno.aspect.AspectResult;
import no.torteno.aspect.ColumnItem;
import no.torteno.aspect.PerPingSource;
import no.torteno.tools.param.ParameterName;

public final class ShipInfoSource extends PerPingSource {

    public ShipInfoSource() {
        super(new ParameterName("Info"));
    }

    public ShipInfoItem createItem() {
        return new ShipInfoItem(this);
    }

    @Override
    public ColumnItem getAspect() {
        return createItem();
    }

    @Override
    public AspectResult getResult() {
        return createItem();
    }

}
