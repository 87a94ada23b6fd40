/*
 * Holds a non-editable list of nucleus masks. When the list framework asks for a new element, it
 * receives a PingMaskItem built from the descriptor and the first initial value; the second value
 * plays no part.
 */
package no.torteno.promus.lsss.c.a.a.nuclei;

import no.torteno.korona.util.value.ListValue;
import no.torteno.korona.util.value.Value;
import no.torteno.promus.lsss.c.a.render.PingMaskItem;
import no.torteno.tools.param.ParameterName;

class NucleiMaskList extends ListValue<PingMaskItem> {

    NucleiMaskList(NucleiAnalyzer owner, ParameterName descriptor, String unit, String initialValue) {
        super(descriptor, unit, initialValue);
    }

    protected PingMaskItem createMask(ParameterName descriptor, String initialValue,
                                      String initialValue1) {
        return new PingMaskItem(descriptor, initialValue);
    }

    @Override
    public boolean isEditable() {
        // Users cannot edit the list; NucleiAnalyzer fills it during render.
        return false;
    }

    @Override
    protected Value createElement(ParameterName descriptor, String initialValue,
                                  String initialValue1) {
        return createMask(descriptor, initialValue, initialValue1);
    }
}
