/*
 * A read-only list value whose entries are CompositeValue objects. MorphologyAnalysis uses it to
 * store resolution and area pairs.
 */
package no.torteno.promus.lsss.c.a.a.render;

import no.torteno.korona.util.value.CompositeValue;
import no.torteno.korona.util.value.ListValue;
import no.torteno.korona.util.value.Value;
import no.torteno.tools.param.ParameterName;

class SurfaceSeries extends ListValue<CompositeValue> {
    SurfaceSeries(MorphologyAnalysis analysis, ParameterName name, String path, String format) {
        super(name, path, format);
    }

    protected CompositeValue createEntry(ParameterName name, String path, String format) {
        return new CompositeValue(name, path, format);
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    protected Value createItem(ParameterName name, String path, String format) {
        // New items are created through createEntry with the given name, path and format.
        return createEntry(name, path, format);
    }
}
