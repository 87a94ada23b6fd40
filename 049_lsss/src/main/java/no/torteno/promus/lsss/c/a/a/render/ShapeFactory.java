/*
 * A list value whose elements are created as IntValue items from the given id alone.
 */
package no.torteno.promus.lsss.c.a.a.render;

import no.torteno.korona.util.value.IntValue;
import no.torteno.korona.util.value.ListValue;
import no.torteno.korona.util.value.Value;
import no.torteno.tools.param.ParameterName;

class ShapeFactory extends ListValue<IntValue> {

    ShapeFactory(SchoolGridCache owner, ParameterName id, String type, String description) {
        super(id, type, description);
    }

    protected IntValue createItem(ParameterName id, String type, String description) {
        return new IntValue(id, "");
    }

    /**
     * createElement defers to createItem, so overriding createItem changes the elements this list
     * makes.
     */
    protected Value createElement(ParameterName id, String type, String description) {
        return createItem(id, type, description);
    }

}
