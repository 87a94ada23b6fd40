package no.torteno.promus.lsss.c.a.render;

import no.torteno.tools.model.Context;

/**
 * Section whose produced node is a DataItem.
 */
public abstract class DataItemFamily extends Section<DataItem> {

    protected DataItemFamily(Context owner) {
        super(owner);
    }
}
