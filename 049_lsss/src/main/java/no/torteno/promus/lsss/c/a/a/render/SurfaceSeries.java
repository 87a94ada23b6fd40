package no.torteno.promus.lsss.c.a.a.render;

import no.torteno.korona.util.value.CompositeValue;
import no.torteno.korona.util.value.ListValue;
import no.torteno.korona.util.value.Value;
import no.torteno.tools.parameter.Descriptor;

/**
 * List of surface graph entries. Each entry is a CompositeValue, and users cannot edit the list.
 */
class SurfaceSeries extends ListValue<CompositeValue> {
    SurfaceSeries(MorphologyAnalysis analysis, Descriptor name, String path, String format) {
        super(name, path, format);
    }

    protected CompositeValue createEntry(Descriptor name, String path, String format) {
        return new CompositeValue(name, path, format);
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    protected Value createItem(Descriptor name, String path, String format) {
        return createEntry(name, path, format);
    }
}
