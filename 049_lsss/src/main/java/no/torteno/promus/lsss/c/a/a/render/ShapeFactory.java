package no.torteno.promus.lsss.c.a.a.render;

import no.torteno.korona.util.factory.Item;
import no.torteno.korona.util.factory.NamedFactory;
import no.torteno.korona.util.factory.NamedItem;
import no.torteno.tools.param.ParameterName;

class ShapeFactory extends NamedFactory<NamedItem> {

    ShapeFactory(SchoolGridCache sgc, ParameterName id, String type, String description) {
        super(id, type, description);
    }

    protected NamedItem createItem(ParameterName id, String type, String description) {
        return new NamedItem(id, "");
    }

    /**
     * Generic creation hook; all items go through createItem, so overriding createItem changes
     * both paths.
     */
    protected Item create(ParameterName id, String type, String description) {
        return createItem(id, type, description);
    }

}
