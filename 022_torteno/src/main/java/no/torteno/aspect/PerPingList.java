/*
 * Builds one fresh per-ping item from each per-ping source of the definition, in the definition's
 * order, under the label PerPing.
 */
package no.torteno.aspect;

import no.torteno.tools.param.ParameterName;

/** All per-ping aspects for one ping, set. */
public final class PerPingList extends AspectList<ColumnItem> {
    public PerPingList(AspectDefinition definition) {
        super(new ParameterName("PerPing"));

        for (PerPingSource source : definition.getPerPingSources())
            getItems().add(source.getAspect());
    }
}
