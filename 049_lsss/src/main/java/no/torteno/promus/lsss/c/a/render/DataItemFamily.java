/*
 * Section whose produced item type is fixed to DataItem; it adds no members.
 */
package no.torteno.promus.lsss.c.a.render;

import no.torteno.tools.param.ParameterName;

public abstract class DataItemFamily extends Section<DataItem> {

    protected DataItemFamily(ParameterName owner) {
        super(owner);
    }
}
